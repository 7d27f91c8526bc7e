package com.eltetor.dsono.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MResult {
    public int resultCode;                                              //결과 코드
    public String resultMessage;                                        //결과 메시지
    public String resultKind;                                           //결과 처리 종류
    public Object resultObject;
    public String resMsg;                                               //응답 메시지
    public String resCode;                                              //응답 코드

    /**
     * Both maps start empty instead of null, so callers can put values into them without a null
     * check.
     */
    public Map<String, Object> obj = new HashMap<>();                   //데이터 MAP
    public Map<String, ArrayList<Object>> objList = new HashMap<>();    //데이터 ListMap

}
