// Stand-in for RxHttp's response parser interface (rxhttp.wrapper.parse.Parser, not served): turns the response body into T.
package rxhttp.wrapper.parse;

public interface Parser<T> {
    T onParse(String body) throws Exception;
}
