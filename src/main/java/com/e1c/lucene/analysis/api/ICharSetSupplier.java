package com.e1c.lucene.analysis.api;

import org.apache.lucene.analysis.CharArraySet;

/**
 * Поставщик наборов слов
 */
@FunctionalInterface
public interface ICharSetSupplier {
	/**
	 * @param resource 		Имя ресурса со списком слов
	 * @return 				Чарсет со словами
	 */
	CharArraySet get(String resource);


}
