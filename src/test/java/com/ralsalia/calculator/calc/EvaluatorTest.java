package com.ralsalia.calculator.calc;

import static org.junit.Assert.assertEquals;

import com.ralsalia.calculator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the keyboard's values: formulas in display form, as the keys type them.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluatorTest {
    private Evaluator evaluator;

    @Before
    public void setUp() {
        evaluator = new Evaluator(new CalcEngine(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void operatorPrecedence() {
        assertValue("14", "2+3×4");
        assertValue("20", "(2+3)×4");
        assertValue("1", "8÷4÷2");
        assertValue("3", "5−3+1");
        assertValue("512", "2^3^2");
        assertValue("-4", "−2^2");
        assertValue("-6", "2×−3");
        assertValue("13", "√16+9");
        assertValue("2", "50%×4");
        assertValue("7", "3!+1");
        assertValue("6.2831853072", "2π");
        assertValue("12", "3(4)");
        // An unclosed parenthesis and a trailing operator are left out.
        assertValue("20", "(2+3)×(4");
        assertValue("5", "5+");
    }

    @Test
    public void degreesAndRadians() {
        assertValue("0.5", "sin(30)");
        assertValue("0", "cos(90)");
        assertValue("1", "tan(45)");
        assertValue("-1", "sin(270)");
        assertValue("90", "sin⁻¹(1)");
        assertValue("180", "cos⁻¹(−1)");
        assertError(R.string.error_nan, "tan(90)");

        evaluator.setAngleMode(Evaluator.AngleMode.RADIUS);
        assertValue("1", "sin(π÷2)");
        assertValue("-1", "cos(π)");
        assertValue("1.5707963268", "sin⁻¹(1)");
        assertValue("0.7853981634", "tan⁻¹(1)");
    }

    @Test
    public void errorsAndNumberForm() {
        assertError(R.string.error_infinite, "1÷0");
        assertError(R.string.error_nan, "√(−1)");
        assertError(R.string.error_nan, "(−1)!");
        assertError(R.string.error_nan, "2.5!");
        assertError(R.string.error_nan, "ln(−1)");
        assertError(R.string.error_syntax, "1.2.3");
        assertError(R.string.error_syntax, "2×()");
        assertError(R.string.error_syntax, "sin30");

        assertValue("0.3333333333", "1÷3");
        assertValue("123456789000", "123456789×1000");
        assertValue("1E12", "10^12");
        assertValue("1.5E-5", "3÷200000");
        assertValue("2.432902E18", "20!");
    }

    private void assertValue(String expected, String formula) {
        final int[] error = {0};
        String value = evaluator.evaluate(formula, (input, result, errorResId) -> error[0] = errorResId);
        assertEquals(formula, expected, value);
        assertEquals(formula, -1, error[0]);
    }

    private void assertError(int expected, String formula) {
        final int[] error = {0};
        assertEquals(formula, "", evaluator.evaluate(formula, (input, result, errorResId) -> error[0] = errorResId));
        assertEquals(formula, expected, error[0]);
    }
}
