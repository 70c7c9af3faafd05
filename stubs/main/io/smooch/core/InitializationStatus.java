// Stand-in for the Smooch chat SDK (not served by the registries here): how set-up or login ended.
package io.smooch.core;

public enum InitializationStatus {
  SUCCESS,
  INVALID_ID,
  ERROR
}
