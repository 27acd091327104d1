/*
 * Runs the scheduler client API end to end against a SchedulerAPIServlet that a JDK HTTP server
 * serves on a free local port. The test points the platform's server URL at that port, signs in
 * asm_admin in the security context, and restores both in its finally block before stopping the
 * server. It first checks that a forged sign-on token is refused. It then creates one task that
 * TestExecutor lets succeed and one it makes fail, and uses finalRun to drive a task receiver by
 * hand until each task has a completed run.
 */
package com.galrotor.suite.scheduler.servlet;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.suite.scheduler.Executor;
import com.galrotor.suite.scheduler.beans.Run;
import com.galrotor.suite.scheduler.beans.Status;
import com.galrotor.suite.scheduler.clientapi.ISchedulerClientAPI;
import com.galrotor.suite.scheduler.clientapi.impl.SchedulerClientAPIImpl;
import com.galrotor.suite.scheduler.clientapi.vo.TaskVO;
import com.galrotor.suite.scheduler.exceptions.SchedulerCheckedException;
import com.galrotor.suite.scheduler.manager.StatusManager;
import com.galrotor.suite.scheduler.manager.TaskManager;
import com.galrotor.suite.scheduler.manager.TaskReceiver;
import com.sun.net.httpserver.HttpServer;

/**
 * The scheduler client API against its servlet, hosted on this machine at the platform's URL:
 * tasks created through the API fire on the Quartz scheduler, the task receiver of their product
 * runs their executor, and the final status it reports through the API is recorded.
 */
public class SchedulerAPIServletTest extends ManagerContextTestBase
{
    /** Succeeds, or throws for the object "throw". */
    public static class TestExecutor implements Executor
    {
        /**
         * Returns a succeeded status with the detail "done" for any object but "throw", for which
         * it throws; the test then expects that run to end failed with this message in its detail.
         */
        public Status execute(long runId, long userId, String objectId, String objectName, String objectType, String payload)
        {
            if ("throw".equals(objectId))
            {
                throw new IllegalStateException("object cannot run");
            }
            return new Status(runId, STATUS_SUCCEEDED, "done");
        }

        /**
         * Answers a status poll by running again, so polling a run of the object "throw" throws as
         * well.
         */
        public Status getStatus(long runId, long userId, String objectId, String objectName, String objectType, String payload)
        {
            return execute(runId, userId, objectId, objectName, objectType, payload);
        }
    }

    /**
     * One servlet instance serves every exchange: each one becomes a mock POST whose parameters
     * come from both the URL query and the body, and the mock response's bytes go back with status
     * 200. Port 0 lets the system pick a free port, which the caller reads from the server's
     * address; the caller also stops the server.
     */
    private static HttpServer startServer() throws Exception
    {
        SchedulerAPIServlet servlet = new SchedulerAPIServlet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/unica/servlet/SchedulerAPIServlet", exchange -> {
            MockHttpServletRequest request = new MockHttpServletRequest("POST", exchange.getRequestURI().getPath());
            // The query and the body are joined with "&" so that both sets of form fields go
            // through the same split; the body is read as UTF-8.
            String form = exchange.getRequestURI().getRawQuery() + "&"
                    + new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
            for (String field : form.split("&"))
            {
                // A limit of 2 keeps any "=" inside a value, and values are URL-decoded so that
                // the servlet sees them as a container would hand them over.
                String[] nameValue = field.split("=", 2);
                request.addParameter(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
            }
            MockHttpServletResponse response = new MockHttpServletResponse();
            servlet.doPost(request, response);
            byte[] body = response.getContentAsByteArray();
            // The fixed length is the exact body size, and the status is 200 whatever the servlet
            // set on the mock response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * Waits up to 60 seconds, checking every 500 ms, for the task to have a completed run, and
     * makes one receiver pass before each re-check. Exactly one completed run must exist, and that
     * run is returned; on a timeout the assertion fails with a size of 0.
     */
    private static Run finalRun(TaskReceiver receiver, long taskId) throws Exception
    {
        long deadline = System.currentTimeMillis() + 60000;
        // Checking once before the first sleep means a run that has already completed costs no
        // wait.
        List<Run> done = StatusManager.getInstance().getRunsFor(taskId, "completed", null);
        while (done.isEmpty() && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(500);
            receiver.receiveTaskForAllGroups();
            done = StatusManager.getInstance().getRunsFor(taskId, "completed", null);
        }
        assertEquals(1, done.size());
        return done.get(0);
    }

    @Test
    public void taskCreatedThroughTheApiRunsToItsFinalStatus() throws Exception
    {
        // Registers the executor TestExecutor under product SchedulerTest and object type task;
        // the tasks and the receiver below use that same product and type.
        ConfigurationTestSupport.importAt("Affinium|suite|scheduler|taskRegistrations|SchedulerTest", "task",
                "<category name=\"task\"><property type=\"string\" name=\"executorClassName\"><value>"
                        + TestExecutor.class.getName() + "</value></property>"
                        + "<property type=\"integer\" name=\"statusPollingInterval\"><value>0</value></property>"
                        + "<category name=\"schedulerGroups\"><category name=\"Default\">"
                        + "<property type=\"integer\" name=\"throttlingThreshold\"><value>10</value></property>"
                        + "</category></category></category>");
        HttpServer server = startServer();
        ConfigurationManager config = (ConfigurationManager) ConfigurationManager.getInstance();
        // The client API reaches the servlet through this URL, so it is pointed at the local
        // server's port; the old value is kept in before for the finally block.
        StringProperty platformUrl = (StringProperty) config.getElementByPath("Affinium|Manager|navigation|serverURL");
        String before = platformUrl.getValue();
        platformUrl.setString_value("http://127.0.0.1:" + server.getAddress().getPort() + "/unica");
        config.update(platformUrl);
        // asm_admin goes into this thread's security context for the API calls below; the finally
        // block clears it.
        AffiniumUser user = UserManager.getInstance().createAffiniumUser("asm_admin");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        try
        {
            // A direct call that gives a user name with a made-up token must get a failure reply
            // naming the invalid token.
            MockHttpServletRequest forged = new MockHttpServletRequest("POST", "/unica/servlet/SchedulerAPIServlet");
            forged.addParameter("sso_token", "not-a-token");
            forged.addParameter("sso_username", "asm_admin");
            MockHttpServletResponse refused = new MockHttpServletResponse();
            new SchedulerAPIServlet().doPost(forged, refused);
            String reply = refused.getContentAsString();
            assertTrue(reply, reply.contains("<isFailure>true</isFailure>") && reply.contains("Invalid sign-on token"));
            ISchedulerClientAPI api = SchedulerClientAPIImpl.getInstance();
            assertTrue(api.isSchedulerEnabled());
            TaskVO[] tasks = new TaskVO[2];
            String[] objects = { "ok", "throw" };
            for (int i = 0; i < 2; i++)
            {
                TaskVO taskVo = new TaskVO();
                taskVo.setProductId("SchedulerTest");
                taskVo.setObjectType("task");
                taskVo.setObjectId(objects[i]);
                // The start is one second ahead, so both tasks fire soon after creation while
                // finalRun is polling.
                taskVo.setStartDate(new Date(System.currentTimeMillis() + 1000));
                tasks[i] = api.createTask(taskVo);
                // Reading each task back through the API checks that its object id survives the
                // round trip.
                assertEquals(objects[i], api.getTask(tasks[i].getTaskId()).getObjectId());
            }
            TaskVO twoLines = new TaskVO();
            twoLines.setProductId("SchedulerTest");
            twoLines.setObjectType("task");
            // An object id with a newline must come back unchanged; a start an hour ahead keeps
            // this task from firing before it is deleted.
            twoLines.setObjectId("two\nlines");
            twoLines.setStartDate(new Date(System.currentTimeMillis() + 3600000));
            twoLines = api.createTask(twoLines);
            assertEquals("two\nlines", api.getTask(twoLines.getTaskId()).getObjectId());
            api.deleteTask(twoLines.getTaskId());
            // a running run whose status poll throws keeps no other run from starting
            Run stuck = StatusManager.getInstance().addNewRun(TaskManager.getInstance().getTask(tasks[1].getTaskId()), "NO_MODIFIED_PAYLOAD");
            StatusManager.getInstance().updateRunStatusInDb(new Status(stuck.getRunId(), "running", ""));

            // The receiver is given the registered product and object type, and finalRun is its
            // only user.
            TaskReceiver receiver = new TaskReceiver();
            receiver.setProductId("SchedulerTest");
            receiver.setObjectType("task");
            // The "ok" task must end succeeded with TestExecutor's detail, and the "throw" task
            // failed with the exception message in its detail.
            Run succeeded = finalRun(receiver, tasks[0].getTaskId());
            assertEquals("succeeded", succeeded.getStatus());
            assertEquals("done", succeeded.getStatusDetail());
            Run failed = finalRun(receiver, tasks[1].getTaskId());
            assertEquals("failed", failed.getStatus());
            assertTrue(failed.getStatusDetail(), failed.getStatusDetail().contains("object cannot run"));

            // The stuck run goes first, then each task's completed run before the task itself.
            StatusManager.getInstance().deleteRuns(new long[] { stuck.getRunId() });
            for (int i = 0; i < 2; i++)
            {
                StatusManager.getInstance().deleteRuns(new long[] { (i == 0 ? succeeded : failed).getRunId() });
                api.deleteTask(tasks[i].getTaskId());
            }
            try
            {
                // Reading a deleted task must throw a checked exception whose message ends with
                // the id, for example "No task with id 42" for task 42.
                api.getTask(tasks[0].getTaskId());
                fail("a deleted task was read");
            }
            catch (SchedulerCheckedException expected)
            {
                assertTrue(expected.getMessage(), expected.getMessage().endsWith("No task with id " + tasks[0].getTaskId()));
            }
        }
        finally
        {
            // Shared state is undone in the reverse order it was set up, so later tests see the
            // platform URL and the security context as they were.
            SecurityContextHolder.clearContext();
            platformUrl.setString_value(before);
            config.update(platformUrl);
            server.stop(0);
        }
    }
}
