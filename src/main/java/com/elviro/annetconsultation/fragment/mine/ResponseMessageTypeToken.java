package com.elviro.annetconsultation.fragment.mine;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.google.gson.reflect.TypeToken;

/**
 * 通用Json解析类型判定类.
 *
 */
class ResponseMessageTypeToken extends TypeToken<ResponseMessage<Object>> {
}
