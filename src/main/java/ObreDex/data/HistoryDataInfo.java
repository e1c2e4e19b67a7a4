/*
 * Holds one history record after it has been parsed elsewhere. It carries the record number and
 * time, cell voltage and temperature readings with their counts, pack totals, the signed current,
 * capacities, the cycle count, and the status texts with their indicator flags. LiShiFragment
 * reads the public fields directly to build each list row.
 */
package ObreDex.data;

import java.util.ArrayList;

/** 一条历史记录 */
public class HistoryDataInfo {
    public int iNumber, iVolNum, iTellNum, iSumVol, iShengYuSOC, iChongManSOC, iCycle;
    /**
     * Stored as short, so negative current values keep their sign.
     */
    public short iDianliu;
    public String strTime, zhishistatecode;
    /**
     * These lists stay null until their setters run, and the history list page joins them without
     * any null check.
     */
    public ArrayList<Integer> volList, tellList;
    public ArrayList<String> baohuStateList, guzhangStateList, gaojingStateList;
    public ArrayList<Boolean> zhishiStateList;

    public HistoryDataInfo(int iNumber, String strTime) {
        this.iNumber = iNumber;
        this.strTime = strTime;
    }

    public void setIVolNum(int iVolNum) { this.iVolNum = iVolNum; }

    public void setVolList(ArrayList<Integer> volList) { this.volList = volList; }

    public void setITellNum(int iTellNum) { this.iTellNum = iTellNum; }

    public void setTellList(ArrayList<Integer> tellList) { this.tellList = tellList; }

    public void setIDianliu(short iDianliu) { this.iDianliu = iDianliu; }

    public void setISumVol(int iSumVol) { this.iSumVol = iSumVol; }

    public void setIShengYuSOC(int iShengYuSOC) { this.iShengYuSOC = iShengYuSOC; }

    public void setIChongManSOC(int iChongManSOC) { this.iChongManSOC = iChongManSOC; }

    public void setBaohuStateList(ArrayList<String> list) { this.baohuStateList = list; }

    public void setGuzhangStateList(ArrayList<String> list) { this.guzhangStateList = list; }

    public void setGaojingStateList(ArrayList<String> list) { this.gaojingStateList = list; }

    public void setZhishiStateList(ArrayList<Boolean> list) { this.zhishiStateList = list; }

    public void setZhishistatecode(String zhishistatecode) { this.zhishistatecode = zhishistatecode; }

    public void setICycle(int iCycle) { this.iCycle = iCycle; }
}
