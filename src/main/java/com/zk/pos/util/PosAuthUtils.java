/*
 * Builds department and area permission filters for queries. One method adds a Hibernate Criteria
 * restriction directly. The others return text starting with " and ", to be appended to an
 * existing HQL or SQL where clause. Each reads the current user from AuthPermUtil, so a current
 * user must be available.
 */
package com.zk.pos.util;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.pers.entity.PersDepartmentBase;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.util.CollectionUtils;

public abstract class PosAuthUtils {

    /**
     * 按当前用户的部门权限过滤Criteria，超级用户不过滤
     */
    public static void filterAuth(Criteria criteria,String propertyName){
        AuthUser authUser = AuthPermUtil.getCurrentUser();
		// Superusers and the user with id -1 get no restriction. Everyone else is limited to the
		// ids of their own departments; with none, to no rows, since an empty IN list is not valid SQL.
		if(!authUser.getIsSuperuser()&&authUser.getId() != -1){
	        List<Integer> deptIdList = new ArrayList<Integer>();
       		for (PersDepartmentBase pdb : authUser.getDeptSet()) {
	            deptIdList.add(pdb.getId());
	        }
	       	criteria.add(deptIdList.isEmpty() ? Restrictions.sqlRestriction("1=0") : Restrictions.in(propertyName, deptIdList)); 
		}
    }


    /**
     * 拼接hql部门权限过滤条件
     */
    public static String fileterAuth(Integer userId,String propertyName) {


        AuthUser authUser = AuthPermUtil.getCurrentUser();
        // The emptiness check looks at the current user's departments, while the subquery below is
        // keyed by the userId argument.
        if(CollectionUtils.isEmpty(authUser.getDeptSet())){
            // With no departments, the condition accepts any id present in PersDepartment.
            return " and "+ propertyName +" in(select pd.id from PersDepartment pd)" ;
        }else{
            return " and "+ propertyName +" in(select pd.id from PersDepartment pd join pd.authUserSet au where au.id = " + userId +")" ;
        }

    }

    public static String fileterAuthForSql(Integer userId,String propertyName) {


        AuthUser authUser = AuthPermUtil.getCurrentUser();
        if(CollectionUtils.isEmpty(authUser.getDeptSet())){
            // The SQL variant returns an empty string instead, adding no condition.
            return  "";
        }else{
            return " and "+ propertyName +" in(select pd.id from pers_department pd,auth_user au,auth_user_dept aud where pd.id = aud.dept_id and au.id = aud.user_id and au.id = " + userId +")" ;
        }

    }
    public static String fileterAuthAreaForSql(Integer userId,String propertyName) {

        // There is no empty-set branch here; the result always limits to areas linked to userId in
        // auth_user_area.
        return " and "+ propertyName +" in(select aua.area_id from auth_user_area aua where aua.user_id = " + userId +")" ;
    }


}
