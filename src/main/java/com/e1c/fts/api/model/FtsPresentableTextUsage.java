/*
 * How fragment search treats a text split by a delimiter into a presentable part and the rest:
 * the whole text is presentable, both parts are used, or only the presentable part is used.
 */
package com.e1c.fts.api.model;

public enum FtsPresentableTextUsage {
	AllTextIsPresentable,
	UseBothParts,
	UseOnlyPresentablePart
}
