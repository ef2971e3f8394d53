/*
 * Drives the calculator fragment inside a Robolectric activity by clicking its buttons, then
 * checks the shown results, the error text and the history list with its recall. The static
 * Evaluator is also checked for precedence, signs, powers, factorials, constants and the inputs it
 * rejects.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.main.kdtesla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalculatorFragmentTest
{
	@Test
	public void buttonsComputeAndHistoryRecalls()
	{
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CalculatorFragment fragment = new CalculatorFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		TextView display = fragment.getView().findViewById(R.id.display);

		// Multiplication binds before addition: 2+3×sin(0) = 2+3×0 = 2.
		press(fragment, R.id.digit2, R.id.plus, R.id.digit3, R.id.mul, R.id.sin, R.id.digit0, R.id.rightParen, R.id.equal);
		assertEquals("2", display.getText().toString());
		// 4! − 2^3 = 24 − 8 = 16.
		press(fragment, R.id.digit4, R.id.factorial, R.id.minus, R.id.digit2, R.id.power, R.id.digit3, R.id.equal);
		assertEquals("16", display.getText().toString());
		// Division by zero shows the error string, and the count below shows it is not kept in the
		// history.
		press(fragment, R.id.digit1, R.id.div, R.id.digit0, R.id.equal);
		assertEquals(activity.getString(R.string.error), display.getText().toString());

		ListView history = fragment.getView().findViewById(android.R.id.list);
		// Queued main-looper work runs before the history is read.
		ShadowLooper.idleMainLooper();
		assertEquals(2, history.getAdapter().getCount());
		// Position 1 holds the first calculation, so the newest entry is at position 0; clicking
		// it puts back the expression, not its result.
		history.performItemClick(null, 1, 1);
		assertEquals("2+3×sin(0)", display.getText().toString());
		// Clear empties the display whatever was typed before it.
		press(fragment, R.id.cal_del, R.id.digit2, R.id.rightParen, R.id.cal_clear);
		assertEquals("", display.getText().toString());

		// a result in exponent notation can be calculated on
		press(fragment, R.id.digit9, R.id.power, R.id.digit9, R.id.digit9, R.id.equal);
		// 9^99 is about 2.95e94, too large for plain digits; multiplying the shown text by 1 must
		// give the same text, so the exponent form is accepted as input.
		String big = display.getText().toString();
		press(fragment, R.id.mul, R.id.digit1, R.id.equal);
		assertEquals(big, display.getText().toString());
	}

	private static void press(CalculatorFragment fragment, int... ids)
	{
		for (int id : ids)
			fragment.getView().findViewById(id).performClick();
	}

	@Test
	public void evaluatorRules()
	{
		assertEquals(14, CalculatorFragment.Evaluator.evaluate("2+3×4"), 0);
		// Unary minus binds looser than ^, giving −(2^2).
		assertEquals(-4, CalculatorFragment.Evaluator.evaluate("−2^2"), 0);
		// ^ is right-associative: 2^(3^2) = 2^9 = 512, not (2^3)^2 = 64.
		assertEquals(512, CalculatorFragment.Evaluator.evaluate("2^3^2"), 0);
		assertEquals(0.5, CalculatorFragment.Evaluator.evaluate("2^−1"), 0);
		assertEquals(-6, CalculatorFragment.Evaluator.evaluate("2×−3"), 0);
		assertEquals(5, CalculatorFragment.Evaluator.evaluate("2−−3"), 0);
		// Factorial is applied twice: (3!)! = 6! = 720.
		assertEquals(720, CalculatorFragment.Evaluator.evaluate("(1+2)!!"), 0);
		assertEquals(2 * Math.PI, CalculatorFragment.Evaluator.evaluate("2π"), 1e-12);
		assertEquals(3, CalculatorFragment.Evaluator.evaluate("√9+lg(1)+ln(e)−1"), 1e-12);
		// Each must throw IllegalArgumentException: empty or unbalanced input, a trailing
		// operator, a malformed number, an unknown function, the factorial of a negative or
		// non-integer value, and ln or √ outside their domains.
		for (String bad : new String[]{"", "2+", "(2", "2)", "1.2.3", "sinx(1)", "(−1)!", "2.5!", "ln(0)", "√(−1)"})
			assertThrows(bad, IllegalArgumentException.class, () -> CalculatorFragment.Evaluator.evaluate(bad));
	}
}
