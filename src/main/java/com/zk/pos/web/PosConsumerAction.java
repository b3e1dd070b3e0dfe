/*
 * Exposes the standard inherited CRUD actions for consumers, adding no behaviour of its own.
 */
package com.zk.pos.web;

import com.zk.common.web.CrudAction;
import com.zk.pos.biz.IPosConsumerBiz;
import com.zk.pos.entity.PosConsumer;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class PosConsumerAction extends CrudAction<PosConsumer, IPosConsumerBiz>{

}
