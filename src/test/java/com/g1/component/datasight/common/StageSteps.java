/*
 * Replays a stage's execute loop outside the platform. It calls the stage's private methods and
 * builds its nested Session class through reflection, so tests can check output rows directly. run
 * parses CSV lines into DataMaps and groups them with a SequentialGrouper. For each group it calls
 * processRecord per row, then finishAllRules, consolidate and clearAllIndexes.
 * assertStopsAtLicence instead calls execute with a proxy StageContext and expects the licence
 * failure.
 */
package com.g1.component.datasight.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.g1.cdq.platform.ComponentContext;
import com.g1.component.datasight.common.consolidation.ConsolidationGroupingStrategy;
import com.g1.component.datasight.common.util.SequentialGrouper;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.License;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs a stage's own private steps that execute takes after its licence check. */
public final class StageSteps {

    /** execute's loop over CSV lines (a header first) with a Session of fields (name, value, ...). */
    public static List<DataMap> run(Stage stage, String groupField, String[] lines,
                                    Object... sessionFields) throws Exception {
        // The stage must declare a nested class named Session with a no-argument constructor,
        // which is made accessible even if private.
        Object session = open(Class.forName(stage.getClass().getName() + "$Session").getDeclaredConstructor()).newInstance();
        for (int i = 0; i < sessionFields.length; i += 2) {
            // getField finds only public fields, so each named session field must be public; names
            // and values come in pairs.
            open(session.getClass().getField((String) sessionFields[i])).set(session, sessionFields[i + 1]);
        }
        SequentialGrouper<Map> grouper = new SequentialGrouper<Map>(new ConsolidationGroupingStrategy("Test", groupField));
        List<DataMap> output = new ArrayList<DataMap>();
        // The same arguments serve every consolidate call, and the OutputPort lambda appends each
        // written row to output.
        Object[] consolidateArgs = {session, grouper, (OutputPort) output::add, new DataMapFactory()};
        int i = 0;
        String[] fields = lines[0].split(",");
        for (int r = 1; r < lines.length; r++) {
            // The -1 limit keeps trailing empty fields, so a row ending in a comma still has a
            // value for every header.
            String[] values = lines[r].split(",", -1);
            DataMap row = new DataMap();
            for (String field : fields) {
                // row.size() is the index of the next column, which requires distinct header
                // names.
                row.put(field, values[row.size()]);
            }
            if (!grouper.shouldStartNewGroup(row)) {
                call(stage, "processRecord", session, i, row);
            } else {
                call(stage, "finishAllRules", session);
                call(stage, "consolidate", consolidateArgs);
                i = 0;
                call(stage, "clearAllIndexes", session);
                call(stage, "processRecord", session, i, row);
                grouper.finishCurrentGroup();
            }
            grouper.add(row);
            i++;
        }
        // The last group has no following row to trigger it, so it is finished, consolidated and
        // cleared here.
        call(stage, "finishAllRules", session);
        call(stage, "consolidate", consolidateArgs);
        call(stage, "clearAllIndexes", session);
        return output;
    }

    /** execute fails at the stand-in licence without reading input. */
    public static void assertStopsAtLicence(Stage stage) {
        assertStopsAtLicence(stage, null);
    }

    /** The same, for a stage that reads its settings and the component context before the check. */
    public static void assertStopsAtLicence(Stage stage, Settings settings) {
        // getInputPort yields a port that fails the test on any read, and getSettings returns the
        // given settings. Calls whose first argument is License.class or ComponentContext.class
        // get new instances, and everything else gets null. Proxy passes null args for a
        // no-argument method, so any other such call throws NullPointerException.
        StageContext context = (StageContext) Proxy.newProxyInstance(StageSteps.class.getClassLoader(),
                new Class<?>[] {StageContext.class}, (proxy, method, args) ->
                        method.getName().equals("getInputPort") ? (InputPort) () -> {
                            throw new AssertionError("input read");
                        } : method.getName().equals("getSettings") ? settings
                        : args[0] == License.class ? new License()
                        : args[0] == ComponentContext.class ? new ComponentContext(null) : null);
        try {
            stage.execute(context);
            // An AssertionError from fail is not a StageException, so it escapes the catch and
            // fails the test.
            fail();
        } catch (StageException e) {
            assertEquals("Not licensed for feature AEM", e.getMessage());
        }
    }

    private static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }

    private static void call(Stage stage, String name, Object... args) throws Exception {
        // Every method of that name declared in the stage's own class is invoked; inherited
        // methods are not searched, and a name with no match does nothing.
        for (Method method : stage.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                try {
                    open(method).invoke(stage, args);
                } catch (InvocationTargetException e) {
                    // The stage's own exception is rethrown instead of the reflection wrapper, so
                    // the exceptions tests expect reach them.
                    throw (Exception) e.getCause();
                }
            }
        }
    }
}
