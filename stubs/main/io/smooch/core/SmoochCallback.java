// Stand-in for the Smooch chat SDK: the answer of a call.
package io.smooch.core;

public interface SmoochCallback<T> {
  void run(Response<T> response);

  class Response<T> {
    private final T data;

    public Response(T data) {
      this.data = data;
    }

    public T getData() {
      return data;
    }

    @Override
    public String toString() {
      return "Response{data=" + data + "}";
    }
  }
}
