package com.fs.is.ids;

import java.util.Vector;

/**
 * This class is used for mapping the fied names of archive and the data upon which
 * the search is being performed. It indicates whether the value is to used as a
 * 'equal to' string, or it is an amount (date) between two values.  Also, the attributes
 * of the data are defined here (indicates if the argument represents a <code>date</code>
 * or a <code>String</code>.
 *
 * @see com.fs.is.ids.ArchiveProcessor
 * @see com.fs.is.ids.ArchiveDataResponse
 * @see com.fs.is.ids.ArchiveSimpleQuery
 */

public class ArchFieldInfo {

	public static final String ARCH_EQ = "eq";
	public static final String ARCH_BT = "between";
	public static final String ARCH_IN = "in";
    public static final String ARCH_LIKE = "like";
	public static final String ARCH_STRING = "string";
	public static final String ARCH_DATE = "date";

	private String oper;
	private String datatype;
	private Vector validDataTypes;
	private Vector validOperators;
	private int ioperands=0;

	/**
	 * Creates an instance of ArchFieldInfo
	 */
	public ArchFieldInfo () {
		// A fresh instance is an "eq" test on a string with one operand, so a field registered
		// with no further calls is matched by equality.
		oper = ARCH_EQ;
		datatype = ARCH_STRING;
		ioperands = 1;
		validDataTypes = new Vector();
		validDataTypes.add(ARCH_STRING);
		validDataTypes.add(ARCH_DATE);
		validOperators = new Vector();
		validOperators.add(ARCH_EQ);
		validOperators.add(ARCH_BT);
		validOperators.add(ARCH_IN);
        validOperators.add(ARCH_LIKE);
	}

	/**
	 * This method returns the datatype of the data...
	 *
	 * Either <code>date</code> or <code>string</code> at present.
	 *
	 * @see ArchFieldInfo#setDatatype(java.lang.String)
	 */
	public String getDataType() { return datatype; }

	/**
	 * This method returns the number of operands expected for these values.
	 * The operators set this to 1, or 2 for <code>between</code> tests.
	*
	 * @see ArchFieldInfo#setOperands(int)
	 */
	public int getOperands() { return ioperands; }

	/**
	 * This method returns the search operation type of this argument -
	 * this can be <code>eq</code>, <code>between</code>, <code>in</code> or <code>like</code>
	 *
	 * @see ArchFieldInfo#setOperator
	 */
	public String getOperator() { return oper; }

	/**
	 * This method sets the datatype. Either date or string
	 * @see ArchFieldInfo#getDataType()
	 */
	public void setDatatype (String dt) {
		// Unknown or null data types are ignored without error, and the previous value is kept.
		if (validDataTypes.contains(dt)){
			datatype=dt;
		}
	}

	/**
	 * This method sets the number of arguments ( a filter in SQL) on which
	 * the search will happen.
	 * @see ArchFieldInfo#getOperands()
	 */
	public void setOperands (int number) {
		// Only counts above 1 are taken, so this can raise the operand count but never lower it
		// back to 1; setOperator does that.
		if (number > 1 ) {
		  ioperands=number;
		}
	}

	/**
	 * This method indicates what SQL operation will be performed on the value
	 * (s).
	 * @see ArchFieldInfo#getOperator()
	 */
	public boolean setOperator (String oper) {
		// Unknown or null operators return false before any field changes, so a rejected call
		// leaves the instance as it was.
		if (!validOperators.contains(oper)) return false;
		if (oper.equals(ARCH_EQ) ) {
			this.oper = ARCH_EQ;
			ioperands = 1;
		}
		else if (oper.equals(ARCH_BT)) {
			this.oper = ARCH_BT;
			// "between" needs two operands; every other operator resets the count to one, undoing
			// an earlier setOperands call.
			ioperands = 2;
		}
		else if (oper.equals(ARCH_IN)) {
			this.oper = ARCH_IN;
			ioperands = 1;
		}
        else if (oper.equals(ARCH_LIKE)) {
            this.oper = ARCH_LIKE;
            ioperands = 1;
        }
		else return false;
		return true;
	}

}
