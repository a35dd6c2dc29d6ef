/*
 * Exercises the shared FunctionManager singleton: a registered function runs with its arguments,
 * an unregistered Boolean lookup answers false, and a function that throws yields a null result.
 * All tests use the same instance, so functions registered in one remain in the next.
 */
package com.torbedor.iReader.tools.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionManagerTest {

    @Test
    public void runsARegisteredFunctionWithItsParams() {
        FunctionManager manager = FunctionManager.getInstance();
        manager.addFunction(new SampleHasParamsHasResultFunction(FunctionName.HAS_PARAMS_HAS_RESULT));

        // The sample function answers with the name it was registered under, so the equality shows
        // the call reached it.
        String result = manager.invokeFunction(FunctionName.HAS_PARAMS_HAS_RESULT, String.class, "a", "b");

        assertEquals(FunctionName.HAS_PARAMS_HAS_RESULT, result);
    }

    @Test
    public void aBooleanFunctionNobodyRegisteredAnswersFalse() {
        Boolean on = FunctionManager.getInstance().invokeFunction("NoSuchSwitch", Boolean.class);

        // assertFalse unboxes the result, so a null answer would fail with an exception rather
        // than pass.
        assertFalse(on);
    }

    @Test
    public void aFunctionThatThrowsGivesTheDefaultAnswer() {
        FunctionManager manager = FunctionManager.getInstance();
        manager.addFunction(new FunctionNoParamHasResult<String>("throwing") {
            @Override
            public String function() {
                throw new IllegalStateException("broken");
            }
        });

        // The exception is not passed on to the caller; the call returns null for a String result.
        assertNull(manager.invokeFunction("throwing", String.class));
    }
}
