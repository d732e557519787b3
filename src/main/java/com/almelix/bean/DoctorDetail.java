/*
 * Serializable data holder for one doctor's profile, charges, states and totals. Every field is a
 * String, and no accessor converts or checks a value, so any parsing is left to callers. The
 * fields are public and also have getters and setters, and both routes reach the same storage.
 * Because no serialVersionUID is declared, Java's computed default applies, so adding or removing
 * fields changes it and stops earlier serialized forms from loading.
 */
package com.almelix.bean;

import java.io.Serializable;

public class DoctorDetail implements Serializable{
	/**
	 * Public fields can be assigned directly, bypassing the setters. Nothing here requires either
	 * route.
	 */
	public String DoctorID;
	public String Id;
	public String name;
	public String NickName;
	public String Img;
	public String Imgcharge;
	public String Telcharge;
	public String Mencharge;
	public String Privatedoctor;
	public String State;
	public String Kname;
	public String Hname;
	public String Pristate;
	public String Guanstate;
	public String pingfen;
	public String zongshu;
	/**
	 * DoctorID1 is a separate field from DoctorID. setDoctorID never touches it, and the same
	 * holds for Id1, Did1 and state1 against Id, Did and State.
	 */
	public String DoctorID1;
	public String fensi;
	public String  Did;
	public String  Id1;
	public String  Uid;
	public String  Did1;
	public String DKeShiId;
	
	/**
	 * The Sum fields have accessors but are left out of toString, so they do not appear in logs
	 * built from it.
	 */
	public String SumPri;
	public String SumMenZhen;
	public String SumMenZhenScore;
	public String SumTel;
	public String SumTelScore;
	public String SumTuWenScore;
	public String SumTuwen;
	/**
	 * These four state fields and ImgState are also absent from toString.
	 */
	public String MenZhenState;
	public String PriDocState;
	public String TelState;
	public String ImgState;
	public String state1;
	
	/**
	 * MenZname has accessors but is not printed by toString.
	 */
	public String MenZname;
	
	
	
	public String getMenZname() {
		return MenZname;
	}
	public void setMenZname(String menZname) {
		MenZname = menZname;
	}
	public String getImgState() {
		return ImgState;
	}
	public void setImgState(String imgState) {
		ImgState = imgState;
	}
	public String getTelState() {
		return TelState;
	}
	public void setTelState(String telState) {
		TelState = telState;
	}
	public String getPriDocState() {
		return PriDocState;
	}
	public void setPriDocState(String priDocState) {
		PriDocState = priDocState;
	}
	public String getMenZhenState() {
		return MenZhenState;
	}
	public void setMenZhenState(String menZhenState) {
		MenZhenState = menZhenState;
	}
	public String getSumTuwen() {
		return SumTuwen;
	}
	public void setSumTuwen(String sumTuwen) {
		SumTuwen = sumTuwen;
	}
	public String getSumTuWenScore() {
		return SumTuWenScore;
	}
	public void setSumTuWenScore(String sumTuWenScore) {
		SumTuWenScore = sumTuWenScore;
	}
	public String getSumTel() {
		return SumTel;
	}
	public void setSumTel(String sumTel) {
		SumTel = sumTel;
	}
	public String getSumTelScore() {
		return SumTelScore;
	}
	public void setSumTelScore(String sumTelScore) {
		SumTelScore = sumTelScore;
	}
	public String getSumMenZhen() {
		return SumMenZhen;
	}
	public void setSumMenZhen(String sumMenZhen) {
		SumMenZhen = sumMenZhen;
	}
	public String getSumMenZhenScore() {
		return SumMenZhenScore;
	}
	public void setSumMenZhenScore(String sumMenZhenScore) {
		SumMenZhenScore = sumMenZhenScore;
	}
	public String getSumPri() {
		return SumPri;
	}
	public void setSumPri(String sumPri) {
		SumPri = sumPri;
	}
	/**
	 * DKeShiId is the remaining field toString does not print.
	 */
	public String getDKeShiId() {
		return DKeShiId;
	}
	public void setDKeShiId(String dKeShiId) {
		DKeShiId = dKeShiId;
	}
	public String getDoctorID() {
		return DoctorID;
	}
	public void setDoctorID(String doctorID) {
		DoctorID = doctorID;
	}
	public String getId() {
		return Id;
	}
	/**
	 * Writes only Id. Id1 and DoctorID keep their own values.
	 */
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return name;
	}
	/**
	 * this is needed here because the parameter has the same name as the field. The other setters
	 * assign directly because their parameter names differ in case.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
	public String getImgcharge() {
		return Imgcharge;
	}
	public void setImgcharge(String imgcharge) {
		Imgcharge = imgcharge;
	}
	public String getTelcharge() {
		return Telcharge;
	}
	public void setTelcharge(String telcharge) {
		Telcharge = telcharge;
	}
	public String getMencharge() {
		return Mencharge;
	}
	public void setMencharge(String mencharge) {
		Mencharge = mencharge;
	}
	public String getPrivatedoctor() {
		return Privatedoctor;
	}
	public void setPrivatedoctor(String privatedoctor) {
		Privatedoctor = privatedoctor;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getKname() {
		return Kname;
	}
	public void setKname(String kname) {
		Kname = kname;
	}
	public String getHname() {
		return Hname;
	}
	public void setHname(String hname) {
		Hname = hname;
	}
	public String getPristate() {
		return Pristate;
	}
	public void setPristate(String pristate) {
		Pristate = pristate;
	}
	public String getGuanstate() {
		return Guanstate;
	}
	public void setGuanstate(String guanstate) {
		Guanstate = guanstate;
	}
	public String getPingfen() {
		return pingfen;
	}
	public void setPingfen(String pingfen) {
		this.pingfen = pingfen;
	}
	public String getZongshu() {
		return zongshu;
	}
	public void setZongshu(String zongshu) {
		this.zongshu = zongshu;
	}
	public String getDoctorID1() {
		return DoctorID1;
	}
	public void setDoctorID1(String doctorID1) {
		DoctorID1 = doctorID1;
	}
	public String getFensi() {
		return fensi;
	}
	public void setFensi(String fensi) {
		this.fensi = fensi;
	}
	public String getDid() {
		return Did;
	}
	/**
	 * Writes only Did. Did1 is set through setDid1.
	 */
	public void setDid(String did) {
		Did = did;
	}
	public String getId1() {
		return Id1;
	}
	public void setId1(String id1) {
		Id1 = id1;
	}
	public String getUid() {
		return Uid;
	}
	public void setUid(String uid) {
		Uid = uid;
	}
	public String getDid1() {
		return Did1;
	}
	public void setDid1(String did1) {
		Did1 = did1;
	}
	
	public String getState1() {
		return state1;
	}
	public void setState1(String state1) {
		this.state1 = state1;
	}
	/**
	 * Prints DoctorID through state1 in declaration order, skipping the Sum fields, the four state
	 * fields, DKeShiId and MenZname. A null field appears as the text "null".
	 */
	@Override
	public String toString() {
		return "DoctorDetail [DoctorID=" + DoctorID + ", Id=" + Id + ", name="
				+ name + ", NickName=" + NickName + ", Img=" + Img
				+ ", Imgcharge=" + Imgcharge + ", Telcharge=" + Telcharge
				+ ", Mencharge=" + Mencharge + ", Privatedoctor="
				+ Privatedoctor + ", State=" + State + ", Kname=" + Kname
				+ ", Hname=" + Hname + ", Pristate=" + Pristate
				+ ", Guanstate=" + Guanstate + ", pingfen=" + pingfen
				+ ", zongshu=" + zongshu + ", DoctorID1=" + DoctorID1
				+ ", fensi=" + fensi + ", Did=" + Did + ", Id1=" + Id1
				+ ", Uid=" + Uid + ", Did1=" + Did1 + ", state1=" + state1
				+ "]";
	}
	
}
