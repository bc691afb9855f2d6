// Stand-in for RxHttp's SimpleParser (rxhttp.wrapper.parse.SimpleParser, not served): reads the JSON body with Gson into T, taken from a subclass's type argument or given.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class SimpleParser<T> implements Parser<T> {
    private final Type mType;

    protected SimpleParser() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        mType = type;
    }

    @Override
    public T onParse(String body) {
        return new Gson().fromJson(body, mType);
    }
}
