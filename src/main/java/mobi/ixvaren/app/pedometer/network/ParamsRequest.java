/*
 * Volley string request that sends a given map as its form parameters and routes success and
 * failure to one ProgressListener through SoftStringListener and SoftErrorListener.
 */
package mobi.ixvaren.app.pedometer.network;

import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import mobi.ixvaren.app.pedometer.utils.ProgressListener;

public class ParamsRequest extends StringRequest {
    private Map<String, String> params;
    public ParamsRequest(int method, String url, Map<String, String> params, ProgressListener listener) {
        super(method, url, new SoftStringListener(listener), new SoftErrorListener(listener));
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
