/*
 * Checks that Error2Message turns error codes, HTTP error bodies and network exceptions into
 * texts, once it is set up with a default text, one message entry and one code entry. Expected
 * texts come from the app's string resources through the Robolectric application, except the two
 * network messages, which are literal strings.
 */
package com.telratix.loopdmodules.error2message;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telratix.loopdmodules.R;
import com.telratix.loopdmodules.util.TelratixErrorAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

@RunWith(RobolectricTestRunner.class)
public class Error2MessageTest {

    private Context context;

    @Before
    public void setUp() {
        // INSTANCE is reached through the class, so its setup carries across tests; init runs
        // again before each one.
        context = RuntimeEnvironment.getApplication();
        // Configured as TCApplication.initErrorMessageConverter does, with a few of its entries.
        Error2Message.INSTANCE.init(new ErrorConfig.Builder(context, new TelratixErrorAdapter())
                .defaultError(R.string.message_unknown_error)
                .handleError("username or email is required", R.string.message_email_is_required)
                .handleError(102, R.string.message_wrong_password)
                .build());
    }

    /**
     * The status is fixed at 400; only the JSON body varies between calls.
     */
    private static HttpException httpError(String body) {
        return new HttpException(Response.error(400, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void serverCodesAndMessagesMapToTheirTexts() {
        assertEquals(context.getString(R.string.message_wrong_password), Error2Message.INSTANCE.convertMessage(102));
        // Code 102 in the body gives its text even though the message "x" has no entry.
        assertEquals(context.getString(R.string.message_wrong_password),
                Error2Message.INSTANCE.convertMessage(httpError("{\"error\":{\"errorCode\":102,\"message\":\"x\"}}")));
        // With no errorCode in the body, its message is matched instead.
        assertEquals(context.getString(R.string.message_email_is_required),
                Error2Message.INSTANCE.convertMessage(httpError("{\"error\":{\"message\":\"username or email is required\"}}")));
    }

    @Test
    public void unknownFailuresFallBack() {
        String unknown = context.getString(R.string.message_unknown_error);
        // Code 999 has no entry, and "not json" can't be parsed; both give the default text.
        assertEquals(unknown, Error2Message.INSTANCE.convertMessage(999));
        assertEquals(unknown, Error2Message.INSTANCE.convertMessage(httpError("not json")));
        assertEquals("Please connect to internet and try again", Error2Message.INSTANCE.convertMessage(new UnknownHostException()));
        assertEquals("connection timeout", Error2Message.INSTANCE.convertMessage(new SocketTimeoutException()));
    }
}
