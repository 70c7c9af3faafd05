// Stand-in for the Smooch chat SDK: how a logout ended.
package io.smooch.core;

public enum LogoutResult {
  SUCCESS,
  ERROR
}
