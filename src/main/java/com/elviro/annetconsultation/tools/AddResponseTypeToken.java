/*
 * Gson type token that captures ResponseMessage<Object>, used to parse add-attachment responses.
 */
package com.elviro.annetconsultation.tools;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.google.gson.reflect.TypeToken;

class AddResponseTypeToken extends TypeToken<ResponseMessage<Object>> {
}
