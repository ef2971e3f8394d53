/*
 * Runs a button-driven calculator. Every press rewrites mExpression through show, which also sets
 * the display text and a spoken description, and = hands the expression to the nested Evaluator. A
 * result is formatted, added to the front of mHistory with its expression, and shown with
 * mResultShown set, so a following digit starts a new expression while an operator continues from
 * the result. Tapping a history row reloads its expression as editable input. The state lives in
 * fields, so onCreateView redisplays the current expression when the view is recreated.
 */
package com.ixvivik.kd;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

/**
 * 메인 페이지의 공학용 계산기 (프로그램 설정에서 켠다).
 * 버튼으로 수식을 입력하고 = 로 계산한다. 계산한 수식과 결과는 기록에 남고, 기록을 누르면 그 수식을 다시 불러온다.
 */
public class CalculatorFragment extends Fragment implements View.OnClickListener {

	/**
	 * Also the adapter's backing list, so entries are inserted here and the adapter only needs
	 * notifyDataSetChanged.
	 */
	private final ArrayList<String[]> mHistory = new ArrayList<String[]>();	// {수식, 결과}, 최근 것이 앞
	private String mExpression = "";
	private boolean mResultShown = false;	// 결과가 표시된 상태: 숫자를 누르면 새 수식, 연산자를 누르면 결과에 이어 쓴다.
	private TextView mDisplay;
	private ArrayAdapter<String[]> mHistoryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calculator2, container, false);
		mDisplay = (TextView) view.findViewById(R.id.display);

		// The array lists the ids of the buttons routed to onClick, and each id must exist in this
		// layout.
		TypedArray buttons = getResources().obtainTypedArray(R.array.buttons);
		for (int i = 0; i < buttons.length(); i++)
			view.findViewById(buttons.getResourceId(i, 0)).setOnClickListener(this);
		buttons.recycle();

		mHistoryAdapter = new ArrayAdapter<String[]>(getActivity(), R.layout.history_item, mHistory) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when one is given. Index 0 holds the expression and
				// index 1 the result.
				View item = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.history_item, parent, false);
				((TextView) item.findViewById(R.id.historyExpr)).setText(getItem(position)[0]);
				((TextView) item.findViewById(R.id.historyResult)).setText(getItem(position)[1]);
				return item;
			}
		};
		ListView history = (ListView) view.findViewById(android.R.id.list);
		history.setAdapter(mHistoryAdapter);
		// A reloaded entry is shown with isResult false, so further digits extend it instead of
		// replacing it.
		history.setOnItemClickListener((parent, item, position, id) -> show(mHistory.get(position)[0], false));

		show(mExpression, mResultShown);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.equal:
			try {
				// Any RuntimeException from parsing or formatting, including the
				// IllegalArgumentException thrown for bad input, lands in the catch. There show
				// clears the state first and the error text then replaces the display; the reverse
				// order would blank the error.
				String result = format(Evaluator.evaluate(mExpression));
				mHistory.add(0, new String[]{mExpression, result});
				mHistoryAdapter.notifyDataSetChanged();
				show(result, true);
			} catch (RuntimeException e) {
				show("", false);
				mDisplay.setText(R.string.error);
			}
			break;
		case R.id.cal_del:
			// Deletes one character at a time, so an inserted "sin(" takes four presses to remove.
			show(mExpression.isEmpty() ? "" : mExpression.substring(0, mExpression.length() - 1), false);
			break;
		case R.id.cal_clear:
			show("", false);
			break;
		default:
			String text = ((Button) v).getText().toString();
			int id = v.getId();
			// Function buttons get an opening parenthesis, because the Evaluator requires '('
			// after any name except e.
			if (id == R.id.sin || id == R.id.cos || id == R.id.tan || id == R.id.ln || id == R.id.lg)
				text += "(";
			// Operators continue the shown value while other keys replace a result. For example,
			// after the result 5, + gives "5+" but 2 gives "2".
			boolean operator = "+−×÷^!)".indexOf(text.charAt(0)) >= 0;
			show(mResultShown && !operator ? text : mExpression + text, false);
		}
	}

	private void show(String expression, boolean isResult) {
		mExpression = expression;
		mResultShown = isResult;
		mDisplay.setText(expression);
		// 읽어 줄 때는 연산자를 이름으로 (sin → sine)
		String[] operators = getResources().getStringArray(R.array.operators);
		String[] descs = getResources().getStringArray(R.array.operatorDescs);
		StringBuilder desc = new StringBuilder();
		// Greedy left-to-right scan: at each position the first operator string in array order
		// that matches is replaced by its spoken name, padded with spaces, and skipped whole. Any
		// other character is copied as is. For example, with sin → sine, "sin(2" becomes "sine
		// (2".
		next:
		for (int i = 0; i < expression.length(); ) {
			for (int k = 0; k < operators.length; k++) {
				if (expression.startsWith(operators[k], i)) {
					desc.append(' ').append(descs[k]).append(' ');
					i += operators[k].length();
					continue next;
				}
			}
			desc.append(expression.charAt(i++));
		}
		mDisplay.setContentDescription(desc.toString().trim());
	}

	/** 유효숫자 max_digits 자리, 너무 크거나 작은 수는 지수 표기 */
	private String format(double value) {
		// Rounds to max_digits significant digits. Zero and magnitudes from 1e-6 up to 10^digits
		// print plainly, and others print in scientific form. With digits 10, 1234.5 prints
		// "1234.5" and 1.5e12 prints "(1.5×10^12)"; the parentheses make a following operator
		// apply to the whole number.
		int digits = getResources().getInteger(R.integer.max_digits);
		BigDecimal d = new BigDecimal(value).round(new MathContext(digits)).stripTrailingZeros();
		double abs = Math.abs(value);
		String text = abs == 0 || (abs >= 1e-6 && abs < Math.pow(10, digits)) ? d.toPlainString()
				: "(" + d.toString().replace("E+", "E").replace("E", "×10^") + ")";
		// Uses the display minus, which the Evaluator maps back to '-', so a shown result can be
		// extended into a new expression.
		return text.replace('-', '−');
	}

	/**
	 * 수식 계산 (재귀 하향 파서). 우선순위: + − &lt; × ÷ (생략된 곱셈 2π 포함) &lt; 단항 − &lt; ^ (오른쪽 결합) &lt; ! &lt; 괄호, 함수,
	 * √, π, e, 숫자. 함수: sin cos tan (라디안), ln, lg. 잘못된 수식이나 정의되지 않는 값은 IllegalArgumentException.
	 */
	static class Evaluator {
		private final String s;
		private int pos = 0;

		private Evaluator(String expression) {
			// Maps the display symbols to ASCII once, so the parse methods only test '-', '*' and
			// '/'.
			s = expression.replace('−', '-').replace('×', '*').replace('÷', '/');
		}

		static double evaluate(String expression) {
			Evaluator ev = new Evaluator(expression);
			double v = ev.sum();
			// Unread characters mean the parse stopped early; for example, "2)" leaves ")" unread.
			// NaN or infinity, as from ln(0) or 1÷0, is also rejected.
			if (ev.pos < ev.s.length() || Double.isNaN(v) || Double.isInfinite(v))
				throw new IllegalArgumentException(expression);
			return v;
		}

		private boolean eat(char c) {
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		private double sum() {
			double v = product();
			while (true) {
				if (eat('+')) v += product();
				else if (eat('-')) v -= product();
				else return v;
			}
		}

		private double product() {
			double v = unary();
			while (true) {
				if (eat('*')) v *= unary();
				else if (eat('/')) v /= unary();
				else if (pos < s.length() && "0123456789(√πabcdefghijklmnopqrstuvwxyz".indexOf(s.charAt(pos)) >= 0) v *= power();
				else return v;
			}
		}

		private double unary() {
			// Unary minus binds looser than ^, so −2^2 parses as −(2^2) = −4.
			return eat('-') ? -unary() : power();
		}

		private double power() {
			double v = postfix();
			// The exponent is parsed by unary, which reaches power again. That makes ^ right
			// associative, so 2^3^2 = 2^9 = 512, and it also allows 2^−1 = 0.5.
			return eat('^') ? Math.pow(v, unary()) : v;
		}

		private double postfix() {
			double v = primary();
			while (eat('!')) {
				// Only non-negative integers up to 170 are accepted, since 171! overflows a
				// double. Each further ! applies again, so 3!! = 6! = 720.
				if (v < 0 || v != Math.rint(v) || v > 170)
					throw new IllegalArgumentException("factorial of " + v);
				double f = 1;
				for (int i = 2; i <= v; i++) f *= i;
				v = f;
			}
			return v;
		}

		private double primary() {
			if (eat('(')) return closed(sum());
			// √ takes only the next postfix operand, so √4+5 = 7 while √(4+5) = 3.
			if (eat('√')) return Math.sqrt(postfix());
			if (eat('π')) return Math.PI;
			int start = pos;
			while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
			if (pos > start) return Double.parseDouble(s.substring(start, pos));
			while (pos < s.length() && s.charAt(pos) >= 'a' && s.charAt(pos) <= 'z') pos++;
			String name = s.substring(start, pos);
			// e is the only bare name. Any other name, or an empty one such as at a leading '+',
			// must be followed by '('.
			if (name.equals("e")) return Math.E;
			if (!eat('(')) throw new IllegalArgumentException("unexpected at " + pos);
			double a = closed(sum());
			switch (name) {
			case "sin": return Math.sin(a);
			case "cos": return Math.cos(a);
			case "tan": return Math.tan(a);
			case "ln": return Math.log(a);
			case "lg": return Math.log10(a);
			}
			throw new IllegalArgumentException("unknown function " + name);
		}

		private double closed(double v) {
			if (!eat(')')) throw new IllegalArgumentException("missing )");
			return v;
		}
	}
}
