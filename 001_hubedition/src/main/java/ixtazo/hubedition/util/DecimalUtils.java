/*
 * BigDecimal helpers: a remainder through a 28-digit quotient, and equality by compareTo, so 2.0
 * equals 2.00.
 */
package ixtazo.hubedition.util;

import java.math.BigDecimal;

public class DecimalUtils
{
  public static final int ROUNDING_MODE = BigDecimal.ROUND_HALF_EVEN;
  public static final int SCALE = 28;

  /**
   * The result takes num's sign and ignores div's: -7 mod 3 gives quotient 2.33..., floored to 2,
   * 2*3=6, 7-6=1, negated to -1; a zero div throws ArithmeticException.
   */
  public static BigDecimal mod(BigDecimal num, BigDecimal div)
  {
     BigDecimal res=num.divide(div, SCALE, ROUNDING_MODE);
     res = res.abs();
     res = res.setScale(0, BigDecimal.ROUND_FLOOR);
     res = res.multiply(div.abs());
     BigDecimal r = num.abs().subtract(res);
     if (num.signum() < 0)
       r = r.negate();
     return r;
  }

  public static final boolean equals(BigDecimal v1, BigDecimal v2)
  {
    if (v1.compareTo(v2)==0)
      return true;
    else
      return false;
  }
}
