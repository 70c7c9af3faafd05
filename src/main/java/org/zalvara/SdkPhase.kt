/*
 * SDK phases, each tagged with a priority from 1 (PAUSE) to 4 (RETRY).
 */
package org.zalvara

enum class SdkPhase(val priority: Int) {
    NETWORKCHECK(3),
    RESUME(3),
    START(3),
    SLEEP(3),
    PAUSE(1),
    DONE(3),
    RETRY(4),
    SLEEP_NETWORKDOWN(2);
}
