// Stand-in for Zendesk's support SDK: where a request stands.
package zendesk.support;

public enum RequestStatus {
  New,
  Open,
  Pending,
  Hold,
  Solved,
  Closed
}
