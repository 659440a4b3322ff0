package com.zentevo.services.plc.plcprograms.utils;

/**
 * The signature of a PLC application and the identifiers the PLC reports for it; compareMid and
 * compareDid tell whether an identifier changed since it was last given.
 */
public class Signature {

	private final String signature;
	private int cid;
	private int lid;
	private int omc;
	private Integer mid;
	private Integer did;

	public Signature(String signature) {
		this.signature = signature;
	}

	public String getSignature() {
		return signature;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public void setOmc(int omc) {
		this.omc = omc;
	}

	/** @return true when the MID changed since the last one */
	public boolean compareMid(int value) {
		boolean changed = mid != null && mid.intValue() != value;
		mid = Integer.valueOf(value);
		return changed;
	}

	/** @return true when the DID changed since the last one */
	public boolean compareDid(int value) {
		boolean changed = did != null && did.intValue() != value;
		did = Integer.valueOf(value);
		return changed;
	}
}
