/*
 * Carries one item's comment count, follow count, follow state and a type code as a single value
 * object, built in one step by its constructor and changeable afterwards through setters.
 */
package com.jalbetia.ulife.bean;

public class InfoEventBean {
	private int commNum;
	private int attentNum;
	private String infoId;
	private int isAttent;
	/**
	 * The default 1 never survives construction, because the only constructor always assigns type
	 * from its argument.
	 */
	private int type = 1;

	public InfoEventBean(String infoId, int commNum, int attentNum,
			int isAttent, int type) {
		this.infoId = infoId;
		this.commNum = commNum;
		this.attentNum = attentNum;
		this.isAttent = isAttent;
		this.type = type;
	}

	public int getCommNum() {
		return commNum;
	}

	public void setCommNum(int commNum) {
		this.commNum = commNum;
	}

	public int getAttentNum() {
		return attentNum;
	}

	public void setAttentNum(int attentNum) {
		this.attentNum = attentNum;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public int getIsAttent() {
		return isAttent;
	}

	public void setIsAttent(int isAttent) {
		this.isAttent = isAttent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
