// Stand-in for the host platform: untyped paged query-by-example service
package com.zk.common.biz.generic;

import com.zk.common.bean.PagerBean;

public interface ICommonGenericBiz {

	void findByExample(Object example, PagerBean pager, String[] excludeProperties, String extraHql);
}
