/*
 * Client base: doService builds an xml-body request, hands it to the subclass's send and parses
 * the reply with JsonEntityParese.toBean into a ResultEntity. Each thread sees only the
 * InterfaceRegister it set itself, so a subclass reading getRegister gets the value set on the
 * same thread. Every failure, including an empty reply, comes back as a ResultEntity with result
 * "false" rather than as an exception.
 */
package com.norvevo.rpc.client;

import com.alibaba.fastjson.JSON;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.rpc.common.JsonEntityParese;
import com.norvevo.rpc.entity.InterfaceRegister;
import com.norvevo.tools.StrUtil;

import java.io.IOException;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程调用客户端：组装&lt;xml-body&gt;请求报文，发送到注册地址，把返回的xml转为ResultEntity
 */
public abstract class AbstractProtocolService {

	protected Logger log = LoggerFactory.getLogger(getClass());

	/** 每个调用线程使用自己设置的注册信息 */
	private ThreadLocal<InterfaceRegister> register = new ThreadLocal<InterfaceRegister>();

	public void setRegister(InterfaceRegister register) {
		// The value stays on the thread until replaced, so on pooled threads a later call can see
		// an earlier register.
		this.register.set(register);
	}

	protected InterfaceRegister getRegister() {
		return register.get();
	}

	/**
	 * 调用远程bean的方法，通讯失败时返回result为false的结果
	 */
	public ResultEntity doService(String beanId, String methodKey, Map<String, Object> params) {
		ResultEntity entity;
		try {
			String reply = send(toRequestXml(beanId, methodKey, params));
			// A null or empty reply is reported as a timeout.
			if (StrUtil.isNull(reply)) {
				entity = new ResultEntity();
				entity.setResult("false");
				entity.setMessage("接口调用超时");
			} else {
				entity = JsonEntityParese.instance().toBean(reply, ResultEntity.class);
			}
		} catch (Exception e) {
			// Only the message is logged, not the stack trace; the same message is copied into the
			// result.
			log.error("执行远程调用接口出错:" + e.getMessage());
			entity = new ResultEntity();
			entity.setResult("false");
			entity.setMessage("执行远程调用接口出错:" + e.getMessage());
		}
		return entity;
	}

	/**
	 * 发送请求报文，返回应答的xml
	 */
	protected abstract String send(String xml) throws IOException;

	/**
	 * 请求报文：Head为Version、MethodCode、BeanId、ParamType，Body每个参数一个节点
	 */
	protected String toRequestXml(String beanId, String methodKey, Map<String, Object> params) {
		Element head = new Element("Head");
		head.addContent(new Element("Version").setText("1.0"));
		head.addContent(new Element("MethodCode").setText(methodKey));
		head.addContent(new Element("BeanId").setText(beanId));
		head.addContent(new Element("ParamType").setText("xml"));
		Element body = new Element("Body");
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				// Null values are skipped, so the body has no element for that key.
				if (value != null) {
					// Example: "abc" stays abc, 5 becomes "5", and a map becomes its JSON text
					// such as {"k":1}.
					String text = value instanceof String ? (String) value
							: (value instanceof Number || value instanceof Boolean) ? String.valueOf(value)
									: JSON.toJSONString(value);
					// Each key becomes an element name, so a key that is not a legal XML name
					// makes jdom throw, which doService turns into a false result.
					body.addContent(new Element(entry.getKey()).setText(text));
				}
			}
		}
		Element root = new Element("xml-body");
		root.addContent(head);
		root.addContent(body);
		// Raw format adds no indentation or line breaks; the UTF-8 encoding appears in the XML
		// declaration.
		Format format = Format.getRawFormat();
		format.setEncoding("UTF-8");
		return new XMLOutputter(format).outputString(new Document(root));
	}
}
