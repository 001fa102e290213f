package dormetec;

/**
 * One condition of a delete or update: the database field name (as Ledger.Fields gives it), an
 * operator such as "=", "LIKE" or "IS NULL", and the value the field is compared with.
 */
public class ConditionDefiner {
	String conditionField=null;
	String operator=null;
	String conditionValue=null;

	public ConditionDefiner(String conditionField, String operator, String conditionValue) {
		this.conditionField = conditionField;
		this.operator = operator;
		this.conditionValue = conditionValue;
	}

	public String getConditionField() {
		return conditionField;
	}

	public String getOperator() {
		return operator;
	}

	public String getConditionValue() {
		return conditionValue;
	}
}
