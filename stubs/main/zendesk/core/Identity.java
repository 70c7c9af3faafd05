// Stand-in for Zendesk's support SDK: who the support calls are made for.
package zendesk.core;

public interface Identity {
}
