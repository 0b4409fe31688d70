/*
 * Status constants that pair a numeric code with a message text. Two of the texts carry a %s slot,
 * filled with a class name or with the name of an operation.
 */
package com.lc.ibps.api.base.constants;

public enum StateEnum {

	ERROR_SYSTEM_NOTFOUND_ELASTICSEARCHRESTTEMPLATE(6010001, "ElasticsearchRestTemplate not found"),
	ERROR_SYSTEM_NOTFOUND_RESTHIGHLEVELCLIENT(6010002, "RestHighLevelClient not found"),
	ERROR_SYSTEM_HASNT_ANNOTATION_OF_DOCUMENT(6010003, "Class %s has no @Document annotation"),
	ERROR_SYSTEM_SEARCHRESPONSE_NULL(6010004, "SearchResponse is null"),
	ILLEGAL_UNSUPPORTED_OPERATION(6010005, "Unsupported operation: %s");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
