/*
 * Drives class a against a local HTTP server that StandInServer starts for each test. The tests
 * expect three results: a job id from b() after a(true), an error reply reported to a
 * TaskListener, and a constructor that throws for a Point area. All tests share one parameter set
 * with an envelope in spatial reference 4490, except the point case, which builds its own.
 */
package com.esri.core.internal.tasks.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.io.EsriServiceException;
import com.esri.core.tasks.tilecache.ExportTileCacheParameters;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import onemapsrv.StandInServer;

public class ExportTilesTaskTest {
    private StandInServer server;
    private final ExportTileCacheParameters parameters = new ExportTileCacheParameters(true, 10, 12,
            new Envelope(118.27, 32.28, 118.35, 32.34), SpatialReference.create(4490));

    @Before
    public void setUp() {
        // A fresh server for each test, stopped in tearDown, so no server outlives its test or
        // serves the next one.
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void submissionReturnsTheServersJobId() throws Exception {
        a task = new a(parameters, server.baseUrl() + "/onemapsrv/rest/services/vec/MapServer", null);
        task.a(true);
        // Only the first character of the id is asserted, so any id the server returns that begins
        // with "j" passes.
        assertTrue(task.b().startsWith("j"));
    }

    @Test
    public void anAnswerWithoutJobIdGoesToTheListenerAsAnError() throws Exception {
        final List<Object> heard = new ArrayList<Object>();
        // The img service path gives a different answer from vec, and this test relies on that
        // difference.
        a task = new a(parameters, server.baseUrl() + "/onemapsrv/rest/services/img/MapServer", null,
                new TaskListener<String>() {
                    @Override
                    public void onError(Throwable e) {
                        heard.add(e);
                    }

                    @Override
                    public void onCompletion(short status, String result) {
                        heard.add(status);
                    }
                });
        // With a listener attached, b() must return the empty string. The listener must have heard
        // two things, in this order: first an EsriServiceException with code 499 and message
        // "Token Required", then a completion status of -1.
        assertEquals("", task.b());
        assertEquals(499, ((EsriServiceException) heard.get(0)).getCode());
        assertEquals("Token Required", ((EsriServiceException) heard.get(0)).getMessage());
        assertEquals((short) -1, heard.get(1));
    }

    /**
     * The constructor alone must throw, because no other call follows it in this test.
     */
    @Test(expected = EsriServiceException.class)
    public void aPointIsNoAreaOfInterest() {
        new a(new ExportTileCacheParameters(true, 10, 12, new Point(118.3, 32.3), null),
                server.baseUrl() + "/onemapsrv/rest/services/vec/MapServer", null);
    }
}
