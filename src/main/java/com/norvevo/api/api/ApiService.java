/*
 * Contract for a service that takes one ParamsVo call and answers with a ResultEntity.
 */
package com.norvevo.api.api;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;

/**
 * 对外服务接口，按methodKey执行方法
 */
public interface ApiService {

	ResultEntity doService(ParamsVo vo);
}
