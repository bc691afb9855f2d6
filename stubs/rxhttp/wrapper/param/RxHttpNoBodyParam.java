// Stand-in for RxHttp's GET request (rxhttp.wrapper.param.RxHttpNoBodyParam, not served).
package rxhttp.wrapper.param;

public class RxHttpNoBodyParam extends RxHttp<RxHttpNoBodyParam> {
    RxHttpNoBodyParam(String url) {
        super("GET", url);
    }
}
