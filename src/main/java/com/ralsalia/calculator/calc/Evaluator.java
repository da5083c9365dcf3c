package com.ralsalia.calculator.calc;

import com.ralsalia.calculator.R;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Evaluates the keyboard's formulas synchronously: + − × ÷, ^, postfix ! and %, √, sin cos tan
 * and their inverses (in degrees or radians), ln, log, exp, abs, parentheses, π and e, with
 * implicit multiplication ("2π", "3(4)").
 */
public class Evaluator {

    public enum AngleMode {
        RADIUS, DEGREE
    }

    public interface InputListener {
        /**
         * result is "" when the input is empty, a plain number or invalid; errorResId is a string
         * resource for an invalid input, otherwise -1.
         */
        void onResultReady(String input, String result, int errorResId);
    }

    private static final int MAX_LENGTH = 12;
    private static final String OPERATORS = "+-*/^(";

    private final CalcEngine mEngine;
    private final Parser mParser = new Parser();
    private AngleMode mAngleMode = AngleMode.DEGREE;

    public Evaluator(CalcEngine engine) {
        mEngine = engine;
    }

    public AngleMode getAngleMode() {
        return mAngleMode;
    }

    public void setAngleMode(AngleMode mode) {
        mAngleMode = mode;
    }

    public Parser getExpressionParser() {
        return mParser;
    }

    /**
     * Evaluates expr (display text); trailing operators and open parentheses are ignored, so a
     * half-typed formula still has a value. The listener, when given, is called before this
     * returns. Returns the value ("" for an empty or invalid input).
     */
    public String evaluate(String expr, InputListener listener) {
        String input = mEngine.toParserString(expr == null ? "" : expr);
        while (!input.isEmpty() && OPERATORS.indexOf(input.charAt(input.length() - 1)) >= 0) {
            input = input.substring(0, input.length() - 1);
        }
        String value = "";
        String result = "";
        int error = -1;
        if (!input.isEmpty()) {
            try {
                double v = mParser.eval(input);
                if (Double.isNaN(v)) {
                    error = R.string.error_nan;
                } else if (Double.isInfinite(v)) {
                    error = R.string.error_infinite;
                } else {
                    value = format(v);
                    // A plain number has nothing to preview.
                    if (!input.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)(E[+-]?\\d+)?")) {
                        result = value;
                    }
                }
            } catch (SyntaxException e) {
                error = R.string.error_syntax;
            }
        }
        if (listener != null) {
            listener.onResultReady(input, result, error);
        }
        return value;
    }

    /**
     * The most precise form that fits in twelve characters.
     */
    private String format(double v) {
        String answer = "";
        for (int precision = MAX_LENGTH; precision > 6; --precision) {
            answer = formatResult(v, precision);
            if (answer.length() <= MAX_LENGTH) {
                break;
            }
        }
        return answer;
    }

    /**
     * v rounded to precision significant digits, without trailing zeros: plain below 10^12 and
     * down to 10^-4, otherwise as mantissa "E" exponent, e.g. "1.5E12".
     */
    public String formatResult(double v, int precision) {
        if (v == 0) {
            return "0";
        }
        BigDecimal rounded = new BigDecimal(v).round(new MathContext(precision));
        double abs = Math.abs(rounded.doubleValue());
        if (abs < 1e12 && abs >= 1e-4) {
            return rounded.stripTrailingZeros().toPlainString();
        }
        int exponent = rounded.precision() - rounded.scale() - 1;
        return rounded.movePointLeft(exponent).stripTrailingZeros().toPlainString() + "E" + exponent;
    }

    /**
     * Recursive-descent parser over the parser text. Grammar, loosest first:
     * sum = product {(+|-) product}; product = unary {(*|/) unary | implicit unary};
     * unary = (-|+) unary | √ unary | power; power = postfix [^ unary];
     * postfix = primary {! | %}; primary = number | constant | function "(" sum [")"] | "(" sum [")"].
     * A closing parenthesis may be left out at the end.
     */
    public class Parser {
        private final String[] mNames = {"asin", "acos", "atan", "sqrt", "sin", "cos", "tan", "exp", "abs", "log", "ln", "pi", "e"};
        private String mText;
        private int mPos;

        public double eval(String text) throws SyntaxException {
            mText = text.replace(" ", "");
            mPos = 0;
            double v = sum();
            if (mPos < mText.length()) {
                throw new SyntaxException("Unexpected '" + mText.charAt(mPos) + "' at " + mPos);
            }
            return v;
        }

        private boolean eat(char c) {
            if (mPos < mText.length() && mText.charAt(mPos) == c) {
                mPos++;
                return true;
            }
            return false;
        }

        private double sum() throws SyntaxException {
            double v = product();
            while (true) {
                if (eat('+')) {
                    v += product();
                } else if (eat('-')) {
                    v -= product();
                } else {
                    return v;
                }
            }
        }

        private double product() throws SyntaxException {
            double v = unary();
            while (true) {
                if (eat('*')) {
                    v *= unary();
                } else if (eat('/')) {
                    v /= unary();
                } else if (startsOperand()) {
                    v *= unary();
                } else {
                    return v;
                }
            }
        }

        private boolean startsOperand() {
            if (mPos >= mText.length()) {
                return false;
            }
            char c = mText.charAt(mPos);
            return Character.isDigit(c) || c == '.' || c == '(' || Character.isLetter(c) && c != 'E';
        }

        private double unary() throws SyntaxException {
            if (eat('-')) {
                return -unary();
            }
            if (eat('+')) {
                return unary();
            }
            if (mText.startsWith("sqrt", mPos)) {
                mPos += 4;
                return Math.sqrt(unary());
            }
            return power();
        }

        private double power() throws SyntaxException {
            double base = postfix();
            if (eat('^')) {
                return Math.pow(base, unary());
            }
            return base;
        }

        private double postfix() throws SyntaxException {
            double v = primary();
            while (true) {
                if (eat('!')) {
                    v = factorial(v);
                } else if (eat('%')) {
                    v /= 100;
                } else {
                    return v;
                }
            }
        }

        private double primary() throws SyntaxException {
            if (mPos >= mText.length()) {
                throw new SyntaxException("Missing operand");
            }
            char c = mText.charAt(mPos);
            if (eat('(')) {
                return group();
            }
            if (Character.isDigit(c) || c == '.') {
                return number();
            }
            for (String name : mNames) {
                if (mText.startsWith(name, mPos)) {
                    mPos += name.length();
                    switch (name) {
                        case "pi":
                            return Math.PI;
                        case "e":
                            return Math.E;
                        default:
                            if (!eat('(')) {
                                throw new SyntaxException("'(' expected after " + name);
                            }
                            return function(name, group());
                    }
                }
            }
            throw new SyntaxException("Unexpected '" + c + "' at " + mPos);
        }

        private double group() throws SyntaxException {
            double v = sum();
            if (!eat(')') && mPos < mText.length()) {
                throw new SyntaxException("')' expected at " + mPos);
            }
            return v;
        }

        private double number() throws SyntaxException {
            int start = mPos;
            while (mPos < mText.length() && (Character.isDigit(mText.charAt(mPos)) || mText.charAt(mPos) == '.')) {
                mPos++;
            }
            if (mPos < mText.length() && mText.charAt(mPos) == 'E') {
                mPos++;
                if (mPos < mText.length() && (mText.charAt(mPos) == '-' || mText.charAt(mPos) == '+')) {
                    mPos++;
                }
                while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos))) {
                    mPos++;
                }
            }
            try {
                return Double.parseDouble(mText.substring(start, mPos));
            } catch (NumberFormatException e) {
                throw new SyntaxException("Bad number " + mText.substring(start, mPos));
            }
        }

        private double function(String name, double x) {
            boolean degree = mAngleMode == AngleMode.DEGREE;
            switch (name) {
                case "sin":
                case "cos":
                case "tan":
                    return degree ? trigDegrees(name, x) : trig(name, x);
                case "asin":
                    return degree ? Math.toDegrees(Math.asin(x)) : Math.asin(x);
                case "acos":
                    return degree ? Math.toDegrees(Math.acos(x)) : Math.acos(x);
                case "atan":
                    return degree ? Math.toDegrees(Math.atan(x)) : Math.atan(x);
                case "ln":
                    return Math.log(x);
                case "log":
                    return Math.log10(x);
                case "exp":
                    return Math.exp(x);
                default:
                    return Math.abs(x);
            }
        }

        private double trig(String name, double radians) {
            switch (name) {
                case "sin":
                    return Math.sin(radians);
                case "cos":
                    return Math.cos(radians);
                default:
                    return Math.tan(radians);
            }
        }

        /**
         * Whole multiples of 90° give exact values (cos 90° is 0, tan 90° undefined).
         */
        private double trigDegrees(String name, double degrees) {
            double r = degrees % 360;
            if (r % 90 != 0) {
                return trig(name, Math.toRadians(r));
            }
            int quarter = (int) ((r + 360) % 360 / 90);
            double[] sin = {0, 1, 0, -1};
            double[] cos = {1, 0, -1, 0};
            switch (name) {
                case "sin":
                    return sin[quarter];
                case "cos":
                    return cos[quarter];
                default:
                    return cos[quarter] == 0 ? Double.NaN : sin[quarter] / cos[quarter];
            }
        }

        private double factorial(double n) {
            if (n < 0 || n != Math.floor(n)) {
                return Double.NaN;
            }
            double f = 1;
            for (int i = 2; i <= n && !Double.isInfinite(f); i++) {
                f *= i;
            }
            return f;
        }
    }
}
