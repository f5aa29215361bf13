/*
 * Base type for replies that fill themselves from a raw string via parse.
 */
package com.jalvatia.ad;

public abstract class BaseResponse {

	public abstract void parse(String data);

}
