/*
 * Holds SearchEngine settings: fragment and markup configs, the default content and title field
 * names, the default search timeout and optional span-query term limits. clone copies the nested
 * configs as well.
 */
package com.e1c.lucene.search.engine;

import com.e1c.base.config.SimpleConfig;
import com.e1c.base.time.Duration;
import com.e1c.lucene.search.rewriters.MultiTermQueryLimits;
import com.e1c.lucene.text.FragmentConfig;
import com.e1c.lucene.text.TextMarkupConfig;
import com.e1c.meta.Dto;
import com.e1c.meta.NotNull;
import com.e1c.meta.Nullable;

/**
 * Настройки SearchEngine
 */
@Dto
public class SearchEngineConfig extends SimpleConfig<SearchEngineConfig> {
	/**
	 * Конфигурация поиска фрагментов
	 */
	@NotNull
	public FragmentConfig fragCfg = new FragmentConfig();
	
	/**
	 * Markup settings passed to each fragment finder.
	 */
	@NotNull
	public TextMarkupConfig textMarkupCfg = new TextMarkupConfig();
	
	// Имя поля по умолчанию
	public String defaultContentField = "content";	
	
	// Поле заголовка документа
	public String titleField = "title";

	/**
	 * По-умолчанию таймаут на любой поиск
	 */
	public Duration searchTimeout = Duration.ofSeconds(7);
	
	/**
	 * Null turns span term limits off in SearchEngine.setSpanRewriteMethod.
	 */
	@Nullable
	public MultiTermQueryLimits spanNearQueryLimits = null;

	/**
	 * The nested config objects are cloned too, so changing them on the copy leaves the original
	 * untouched. Fields that are null stay null.
	 */
	@Override
	public SearchEngineConfig clone() {
		SearchEngineConfig cfg = super.clone();
		
		if (cfg.fragCfg != null)
			cfg.fragCfg = cfg.fragCfg.clone();
		if (cfg.textMarkupCfg != null)
			cfg.textMarkupCfg = cfg.textMarkupCfg.clone();
		if (cfg.spanNearQueryLimits != null)
			cfg.spanNearQueryLimits = cfg.spanNearQueryLimits.clone();
		
		return cfg;
	}
	
}
