/*
 * Lets a ModelMapper mapping apply only when its numeric source is strictly greater than a fixed
 * threshold; a null source never applies.
 */
package br.com.zenmeren.dao.sync.conditions;

import org.modelmapper.Condition;
import org.modelmapper.spi.MappingContext;

/**
 * MaiorQue Critério para mapeamento
 */
public class MaiorQue implements Condition<Number, Object> {

	private final Number param;

	public MaiorQue(Number param) {
		this.param = param;
	}

	@Override
	public boolean applies(MappingContext<Number, Object> context) {
		// Both sides compare as double, so Integer 5 against 4.5 applies but 5 against 5 does not.
		if (context.getSource() != null
				&& context.getSource().doubleValue() > this.param
						.doubleValue()) {
			return true;
		}

		return false;
	}

}
