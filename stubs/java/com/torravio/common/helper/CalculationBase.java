// Stand-in for the host framework: day-count bases for date arithmetic.
package com.torravio.common.helper;

public enum CalculationBase {
    /** Actual calendar days, 365-day year. */
    B365365
}
