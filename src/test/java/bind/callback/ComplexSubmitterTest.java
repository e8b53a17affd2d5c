package bind.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;
import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;
import data.ObjectCache;
import net.HttpResponse;
import obj.CApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Net;
import utils.Md5Util;

@RunWith(RobolectricTestRunner.class)
@Config(application = ComplexSubmitterTest.App.class)
public class ComplexSubmitterTest {
    public static class App extends CApplication {
        volatile boolean loggedOut;
        volatile String config;

        @Override
        public boolean logout() {
            loggedOut = true;
            return true;
        }

        @Override
        public void onConfigLoaded(String appConfig) {
            config = appConfig;
        }
    }

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Net.start();
    }

    @After
    public void tearDown() {
        ComplexSubmitter.setGlobalHandler(null);
        server.stop();
    }

    private static ExecuteMaker call(String unique, HttpResponse[] reply, int index) {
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
        login.putParam("mobile", "13800000001").putParam("pwd", Md5Util.md5("123456"));
        ExecuteMaker config = call("project_config_select", replies, 1).setExecuteType(BaseMaker.ActionType.execute);
        new ComplexSubmitter().addMaker(login).addMaker(config).execute();
        Net.await(() -> replies[0] != null && replies[1] != null);

        assertEquals("张三", ObjectCache.instance.getByPath(null, replies[0].items.get(0)).optString("name"));
        assertTrue(replies[1].body.contains("90000"));
    }

    @Test
    public void anInvalidSessionLogsOutAndAStaleConfigIsReplaced() {
        App app = (App) CApplication.instance;
        HttpResponse[] replies = new HttpResponse[2];
        ComplexSubmitter.setGlobalHandler(connection -> connection.setRequestProperty("rid", "nobody"));
        call("agent_info", replies, 0).execute();
        Net.await(() -> replies[0] != null);
        assertTrue(app.loggedOut);

        ComplexSubmitter.setGlobalHandler(connection -> connection.setRequestProperty("configTime", "19700101000000"));
        call("agent_info", replies, 1).execute();
        Net.await(() -> replies[1] != null);
        assertTrue(app.config.contains("\"90000\""));
    }
}
