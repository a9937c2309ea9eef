/*
 * Supplies ModelMapper conditions that decide, per mapped property, whether a value is written.
 * Four shared stateless instances test whether the current context's source or destination is
 * null. Two factories build conditions that skip the destination property named id, or any
 * property from a given list.
 */
package br.com.zenmeren.dao.sync.conditions;

import org.apache.commons.lang3.ArrayUtils;
import org.modelmapper.AbstractCondition;
import org.modelmapper.Condition;
import org.modelmapper.spi.MappingContext;

public abstract class Condicoes {

	/**
	 * Returns true only when the destination value is still null, so a mapping guarded by it
	 * writes only into empty targets.
	 */
	public static final AbstractCondition<Object, Object> targetIsNull = new AbstractCondition<Object, Object>() {
		@Override
		public boolean applies(MappingContext<Object, Object> context) {
			if (context.getDestination() == null) {
				return true;
			}
			return false;
		}
	};

	public static final AbstractCondition<Object, Object> targetIsNotNull = new AbstractCondition<Object, Object>() {
		@Override
		public boolean applies(MappingContext<Object, Object> context) {
			if (context.getDestination() != null) {
				return true;
			}
			return false;
		}
	};

	public static final AbstractCondition<Object, Object> sourceIsNull = new AbstractCondition<Object, Object>() {
		@Override
		public boolean applies(MappingContext<Object, Object> context) {
			if (context.getSource() == null) {
				return true;
			}
			return false;
		}
	};

	public static final AbstractCondition<Object, Object> sourceIsNotNull = new AbstractCondition<Object, Object>() {
		@Override
		public boolean applies(MappingContext<Object, Object> context) {
			if (context.getSource() != null) {
				return true;
			}
			return false;
		}
	};

	public static final Condition<Object, Object> skipIds() {
		return new AbstractCondition<Object, Object>() {
			@Override
			public boolean applies(MappingContext<Object, Object> context) {
				// The match is exact and case-sensitive, so a property named Id or idPessoa is
				// still mapped.
				return !context.getMapping().getLastDestinationProperty()
						.getName().equals("id");
			}
		};
	}

	public static final Condition<Object, Object> skipProperties(
			final String... props) {
		return new AbstractCondition<Object, Object>() {
			@Override
			public boolean applies(MappingContext<Object, Object> context) {
				String prop = context.getMapping()
						.getLastDestinationProperty().getName();

				// A null source rejects every property, even one not listed; with
				// skipProperties("versao") and a non-null source, property nome applies and versao
				// does not.
				boolean sourceIsNotNull = context.getSource() != null;

				if (sourceIsNotNull && !ArrayUtils.contains(props, prop)) {
					return true;
				}

				return false;
			}
		};
	}

}
