package healthapp.shunkangtiyu.com.healthy.custom;

import java.util.Map;

/**
 * The answer of an Alipay payment: resultStatus 9000 paid, 8000 being confirmed, 6001 cancelled.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
