// Stand-in for the host platform: the personnel module's person event hooks, one subclass per module (no-ops here)
package com.zk.pers.innerinvoke;

import com.zk.pers.entity.PersPerson;

import java.util.Map;

public abstract class PersPersonInnerInvokeAbstract {

	/** After a person edit; map may hold "cardNo" and "id". */
	public void edit(PersPerson person, Map<String, Object> map) {
	}

	/** After a logical delete. */
	public void delFakeById(Map<String, Object> map) {
	}

	/** Before a physical delete; "ids" is a comma list. */
	public void delRealById(Map<String, Object> map) {
	}

	public void updateToRecoverNormal(Map<String, Object> map) {
	}

	public void doDimissionById(Map<String, Object> map) {
	}

	public void saveImportPerson(Map<String, Object> map) {
	}

	/** Dispatches to the hook named method. */
	public void operaPersonInfo(String method, Map<String, Object> params) {
	}

	/** "persCard" holds the lost PersCard. */
	public void lossCard(Map<String, Object> params) {
	}

	/** "persCard" holds the recovered PersCard. */
	public void revertCard(Map<String, Object> params) {
	}

	/** "person" holds the PersPerson, "depart" the new PersDepartment. */
	public void updatePersonDepart(Map<String, Object> params) {
	}
}
