/*
 * Checks that a ComplexSubmitter carrying two ExecuteMakers hands each reply to its own maker's
 * listener, against a local ApiServer that is started before each test and stopped after it.
 */
package bind.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;
import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;
import data.ObjectCache;
import net.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Net;
import utils.Md5Util;

@RunWith(RobolectricTestRunner.class)
public class ComplexSubmitterTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ExecuteMaker call(String unique, HttpResponse[] reply, int index) {
        // Success and failure both store the response, so a failed call still ends the wait, and
        // index keeps the two replies apart.
        ExecuteMaker maker = new ExecuteMaker().setPostKey(unique);
        maker.setListener(new DefaultBindListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                reply[index] = response;
            }

            @Override
            public void onFail(HttpResponse response) {
                reply[index] = response;
            }
        });
        return maker;
    }

    @Test
    public void eachCallOfOneRequestGetsItsOwnReply() {
        HttpResponse[] replies = new HttpResponse[2];
        ExecuteMaker login = call("agent_login", replies, 0);
        // The password is sent as Md5Util.md5 of the plain text.
        login.putParam("mobile", "13800000001").putParam("pwd", Md5Util.md5("123456"));
        // Only this maker is set to the execute action type; the login maker keeps its default.
        ExecuteMaker config = call("project_config_select", replies, 1).setExecuteType(BaseMaker.ActionType.execute);
        new ComplexSubmitter().addMaker(login).addMaker(config).execute();
        Net.await(() -> replies[0] != null && replies[1] != null);

        // The login reply's first item is read back through the shared ObjectCache.
        assertEquals("张三", ObjectCache.instance.getByPath(null, replies[0].items.get(0)).optString("name"));
        // The config reply is checked only against its raw body text.
        assertTrue(replies[1].body.contains("90000"));
    }

}
