/*
 * Types of FTS attribute values. A typed attribute is indexed in a field whose name carries the
 * type (see FtsAttrId); Unknown marks a name with no type, indexed as text.
 */
package com.e1c.fts.api.model;

public enum FtsType {
	Unknown,
	Byte,
	Int16,
	Int32,
	Int64,
	Float32,
	Float64,
	BigDecimal,
	BigInteger,
	Uuid,
	Text,
	Binary,
	Base64,
	Boolean,
	Xml,
	HtmlPage,
	HtmlPart,
	DateTime,
	Uri,
	TimeOfDay,
	Duration
}
