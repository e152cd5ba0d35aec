/*
 * Configures a StoreAndForwardStd subclass whose TLOG query returns every pending record, then
 * saves one UPDATE_MGT record. It checks that forwardPending throws a SafException naming
 * ACTION_NOT_SUPPORTED and that the record is still pending afterwards.
 */
package com.norvimex.liverpool.saf;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvimex.liverpool.saf.impl.StoreAndForwardStd;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreAndForwardServiceActionTest {

    /**
     * The shipped stores only list the action asked for; this one, named in the configuration,
     * lists every pending record for the TLOG query.
     */
    public static class AllActionsStore extends StoreAndForwardStd {
        /**
         * Takes the store directory, which the configuration passes as constructor argument 0.
         */
        public AllActionsStore(String filesPath) throws Exception {
            super(filesPath);
        }

        public List get(Status status, String id, int action) {
            // Only WRITE_TLOG is widened to ALL, so a TLOG query also returns the UPDATE_MGT
            // record; queries for other actions pass through unchanged.
            return super.get(status, id, action == Action.WRITE_TLOG ? Action.ALL : action);
        }
    }

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pendingRecordOfAnotherActionRaisesSafException() throws Exception {
        SafTestConfig.write(tmp, "storeAndForward", AllActionsStore.class.getName());
        // The one pending record carries UPDATE_MGT, an action the service does not forward.
        SAFComponents.getStoreAndForward().save(new SAFObject("M1", Action.UPDATE_MGT, "x".getBytes(), null));
        StoreAndForwardServiceImpl service = new StoreAndForwardServiceImpl();
        try {
            service.forwardPending();
            fail("action 1 is not forwarded");
        } catch (SafException e) {
            assertTrue(e.getMessage().contains("ACTION_NOT_SUPPORTED"));
        }
        // The failed forward leaves the record PENDING, so existenPendientes still reports true.
        assertTrue(service.existenPendientes());
    }
}
