package de.daltalix.webclient.mappings;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Factor out handling of conversion between text and numeric representation of results.
 *
 */
public class RegistrationResult
{
	/**
	 * Numeric format used for machine readable format of results (XML; JSON).
	 */
	private static final NumberFormat ROOT_FORMAT = NumberFormat.getInstance(Locale.ROOT);

	private RegistrationResult()
	{
	}

	/**
	 * Renders result into resultFormat, and a null result gives "". The sign is removed first and
	 * "-" is put before the whole output. For example, "$(/60|.0):$(%60|.-2|.0)" turns 125 into
	 * "2:05", 45 into "45" and 0 into "0".
	 */
	public static String formatResult(Double result, String resultFormat)
	{		
		if (result == null) 
		{
			return "";
		}
		
		boolean negativeResult = false;
		if (result < 0) {
			negativeResult=true;
			result = -result;
		}		
		
		String resultString = "";
		int index = 0;
		boolean previousWasZero = false;
		while (index < resultFormat.length())
		{
			char curChar = resultFormat.charAt(index);
			switch (curChar)
			{
			case '$':
				// result place holder, replaced below
				char nextChar = resultFormat.charAt(index + 1);
				if ('(' == nextChar)
				{
					// extended format expression
					// format: "$(" expr ")"
					// expr:   evalExpr ("|" evalExpr)*
					// evalExpr: "*"num (multiply)
					// | "/"num   (divide)
					// | "."num (num >= 0: decimals, num < 0: minimum digits before the decimal point)
					// | "%"num (modulus)
					String expression = resultFormat.substring(index + 2);
					String[] split = expression.split("\\)");
					expression = split[0];
					String evaluated = evaluateExpression(result, expression, previousWasZero);
					previousWasZero = false;
					if ("0".equals(evaluated))
					{
						// A zero part suppresses the literal text after it and the leading zero
						// padding of the next part.
						previousWasZero=true;
						
						// emit "0" only if nothing was written yet and no further expression follows
						if (((split.length<2) || !split[1].contains("$("))
								&& "".equals(resultString))
							resultString = "0";
					}
					else
					{
						resultString += evaluated;
					}
					// Skips "$(", the expression and ")".
					index += expression.length() + 3;
					continue;
				}
				else
				{
					// Single-character placeholders always expand to "".
					resultString += evaluateExpression(nextChar);
				}
				index++;
				break;
			default:
				if (!previousWasZero)
					resultString += curChar;
			}
			index++;
		}
		if (negativeResult)
			resultString="-"+resultString;
		return resultString;
	}

	private static String evaluateExpression(char expression)
	{
		switch (expression)
		{
			case 'P':
			{
				return "";
			}
			
			default:
				return "";
		}
	}
	
	private static String evaluateExpression(double result, String expression, boolean omitLeadingZeros)
	{
		String[] parts=expression.split("\\|");
		int predecimal = 0;
		int postdecimal = -1;
		double factor = 1.0d;
		double modulus = 0.0d;
		
		for (String part:parts)
		{
			Integer value=Integer.valueOf(part.substring(1));
			switch(part.charAt(0))
			{
				case '*': factor = value; break;
				case '/': factor = 1.0/value; break;
				case '%': modulus = value; break;
				case '.': 
					if (value>=0)
						postdecimal=value;
					if (value<0 && !omitLeadingZeros) 
						predecimal=-value; 
					break;
			}
		}
		result = result * factor;
		if (modulus != 0.0)
		{
			// Floored remainder: with the sign already removed, 125 with %60 gives 5.
			result = result - Math.floor(result/modulus)*modulus;
		}
		
		if (postdecimal==0)
			result=Math.floor(result);
		String formatString ="%";
		if (predecimal > 0)
		{
			// Width counts the decimals and the point, so .-2 with .2 gives "%05.2f" and 5.25
			// becomes "05.25".
			if (postdecimal > 0)
				predecimal += postdecimal+1;
			formatString+=("0"+predecimal); 
		}
		if (postdecimal>=0)
			formatString+=("."+postdecimal);
		formatString+="f"; 
		// Without a non-negative '.' value the default of six decimals applies. The decimal
		// separator follows the default locale, unlike the ROOT-based conversions.
		return String.format(formatString, result);
	}
		
	/**
	 * Converts a registration result (measurement) with double precision to its machine readable string format.
	 *
	 * @param result  the results
	 *
	 * @return the machine readable format of the result
	 */
	public static String convertResult(Double result)
	{
		if (result == null)
			return null;

		return String.format(Locale.ROOT, "%s", result);
	}

	/**
	 * Takes an ATR side machine readable number format string and converts it to a double.
	 *
	 * @param registrationResultString the (registration result in machine readable format)
	 * @return  the double precision value of the result
	 * @throws ParseException if conversion fails due to non-numeric string
	 */
	public static Double convertResult(String registrationResultString) throws ParseException
	{
		Double registrationResult = null;

		if (registrationResultString != null)
		{
			synchronized (ROOT_FORMAT)
			{
				registrationResult = ROOT_FORMAT.parse(registrationResultString).doubleValue();
			}
		}

		return registrationResult;
	}
}
