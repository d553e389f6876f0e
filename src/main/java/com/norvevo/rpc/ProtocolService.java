/*
 * Declares the RPC contract: method-existence checks by key or registration record, and dispatch
 * by bean name with parameters or by Protocol.
 */
package com.norvevo.rpc;

import com.norvevo.api.entity.BaseEntity;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.rpc.entity.Protocol;

public interface ProtocolService {
	
	public boolean isExites(String methodKey);
	
	public boolean isExites(InterfaceRegister iReg);
	
	public Object doService(String ioc, ParamsVo<BaseEntity> paramsVo);
	
	/**
	 * 调用执行方法返回结构给上游：微服务
	 * @param param
	 * @return 返回数据结构
	 */
	public Object doService(Protocol param);
	
	public String doServiceStr(Protocol param);

}
