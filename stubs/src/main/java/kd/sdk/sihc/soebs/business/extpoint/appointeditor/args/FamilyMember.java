// Stand-in for the platform SDK: a family member or social relation on an approval form (kinship,
// name, birth month yyyyMM, political status, work unit and post, when it was last changed).
package kd.sdk.sihc.soebs.business.extpoint.appointeditor.args;

public class FamilyMember {
    private String chengWei;
    private String xingMing;
    private String chuShengRiQi;
    private String zhengZhiMianMao;
    private String gongZuoDanWeiJiZhiWu;
    private String modifytime;

    public String getChengWei() {
        return chengWei;
    }

    public void setChengWei(String chengWei) {
        this.chengWei = chengWei;
    }

    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public String getChuShengRiQi() {
        return chuShengRiQi;
    }

    public void setChuShengRiQi(String chuShengRiQi) {
        this.chuShengRiQi = chuShengRiQi;
    }

    public String getZhengZhiMianMao() {
        return zhengZhiMianMao;
    }

    public void setZhengZhiMianMao(String zhengZhiMianMao) {
        this.zhengZhiMianMao = zhengZhiMianMao;
    }

    public String getGongZuoDanWeiJiZhiWu() {
        return gongZuoDanWeiJiZhiWu;
    }

    public void setGongZuoDanWeiJiZhiWu(String gongZuoDanWeiJiZhiWu) {
        this.gongZuoDanWeiJiZhiWu = gongZuoDanWeiJiZhiWu;
    }

    public String getModifytime() {
        return modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }
}
