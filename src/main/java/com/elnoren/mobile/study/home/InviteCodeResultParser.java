package com.elnoren.mobile.study.home;

import com.elnoren.network.callback.BaseResponseParser;
import com.elnoren.util.ResultTask;
import com.elnoren.util.TaskRunner;
import com.elnoren.json.converter.JsonConverterProvider;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Turns the raw response body into an InviteCodeResult, branching on the integer "result" field.
 */
public class InviteCodeResultParser extends BaseResponseParser {

    @Override
    public Object parse(ResponseBody responseBody) throws IOException {
        return parseInviteCodeResult(responseBody);
    }

    public InviteCodeResult parseInviteCodeResult(ResponseBody value) throws IOException {
        // The body is read fully here, before the parsing task runs. emptyResult is the fallback
        // given to TaskRunner.
        final String jsonText = value.string();
        InviteCodeResult emptyResult = new InviteCodeResult();
        return TaskRunner.execute(emptyResult, new ResultTask<InviteCodeResult>() {
            @Override
            public InviteCodeResult run() throws Throwable {
                InviteCodeResult result = new InviteCodeResult();
                JSONObject root = new JSONObject(jsonText);
                // optInt returns 0 when "result" is missing or not numeric. A result of 0 goes to
                // the default branch and is read as an error response.
                int resultCode = root.optInt("result");
                result.setResult(resultCode);
                switch (resultCode) {
                    // Result 3 carries only a message. Results 1, 2, 5 and 6 carry a message and a
                    // data object, and result 4 carries data without a message.
                    case 1:
                    case 2:
                        result.setMsg(root.optString("msg"));
                        JSONObject data = root.optJSONObject("data");
                        result.setData(JsonConverterProvider.fromJson(data.toString(), InviteCodeResultData.class));
                        break;
                    case 3:
                        result.setMsg(root.optString("msg"));
                        break;
                    case 4:
                        data = root.optJSONObject("data");
                        result.setData(JsonConverterProvider.fromJson(data.toString(), InviteCodeResultData.class));
                        break;
                    case 5:
                        result.setMsg(root.optString("msg"));
                        data = root.optJSONObject("data");
                        result.setData(JsonConverterProvider.fromJson(data.toString(), InviteCodeResultData.class));
                        break;
                    case 6:
                        result.setMsg(root.optString("msg"));
                        data = root.optJSONObject("data");
                        result.setData(JsonConverterProvider.fromJson(data.toString(), InviteCodeResultData.class));
                        break;
                    // For results outside 1 to 6, the error code and message are read, and the
                    // payload, when there is one, is parsed from the "msg" key rather than "data".
                    default:
                        result.setErrorCode(root.optInt("errorCode"));
                        result.setErrorMsg(root.optString("errorMsg"));
                        data = root.optJSONObject("msg");
                        if (data != null) {
                            result.setData(JsonConverterProvider.fromJson(data.toString(), InviteCodeResultData.class));
                        }
                        break;
                }
                return result;
            }
        });

    }
}
