// Stand-in for the platform SDK: the person an appointment/removal approval form shows; each field is
// one line of the form (name, gender, birth month yyyyMM, posts, photo, age-limit month...).
package kd.sdk.sihc.soebs.business.extpoint.appointeditor.args;

public class Person {
    private String xingMing;
    private String xingBie;
    private String chuShengNianYue;
    private String shenFenZheng;
    private String ruDangShiJian;
    private String jianKangZhuangKuang;
    private String zhuanYeJiShuZhiWu;
    private String xianRenZhiWu;
    private String niRenZhiWu;
    private String niMianZhiWu;
    private String jiangChengQingKuang;
    private String nianDuKaoHeJieGuo;
    private String jianLi;
    private String touXiangUrl;
    private String zhaoPian;
    private String jiSuanNianLingShiJian;
    private String daoLingNianYue;
    private String agetimedesc;
    private String quanRiZhiJiaoYu_XueLi;
    private String zaiZhiJiaoYu_XueLi;
    private String minZu;
    private String jiGuan;
    private String chuShengDi;
    private String canJiaGongZuoShiJian;
    private String quanRiZhiJiaoYu;
    private String zaiZhiJiaoYu;
    private String tianBiaoShiJian;
    private String gongHao;
    private String resource;
    private java.util.List<FamilyMember> jiaTingChengYuan;

    public String getXingMing() {
        return xingMing;
    }

    public void setXingMing(String xingMing) {
        this.xingMing = xingMing;
    }

    public String getXingBie() {
        return xingBie;
    }

    public void setXingBie(String xingBie) {
        this.xingBie = xingBie;
    }

    public String getChuShengNianYue() {
        return chuShengNianYue;
    }

    public void setChuShengNianYue(String chuShengNianYue) {
        this.chuShengNianYue = chuShengNianYue;
    }

    public String getShenFenZheng() {
        return shenFenZheng;
    }

    public void setShenFenZheng(String shenFenZheng) {
        this.shenFenZheng = shenFenZheng;
    }

    public String getRuDangShiJian() {
        return ruDangShiJian;
    }

    public void setRuDangShiJian(String ruDangShiJian) {
        this.ruDangShiJian = ruDangShiJian;
    }

    public String getJianKangZhuangKuang() {
        return jianKangZhuangKuang;
    }

    public void setJianKangZhuangKuang(String jianKangZhuangKuang) {
        this.jianKangZhuangKuang = jianKangZhuangKuang;
    }

    public String getZhuanYeJiShuZhiWu() {
        return zhuanYeJiShuZhiWu;
    }

    public void setZhuanYeJiShuZhiWu(String zhuanYeJiShuZhiWu) {
        this.zhuanYeJiShuZhiWu = zhuanYeJiShuZhiWu;
    }

    public String getXianRenZhiWu() {
        return xianRenZhiWu;
    }

    public void setXianRenZhiWu(String xianRenZhiWu) {
        this.xianRenZhiWu = xianRenZhiWu;
    }

    public String getNiRenZhiWu() {
        return niRenZhiWu;
    }

    public void setNiRenZhiWu(String niRenZhiWu) {
        this.niRenZhiWu = niRenZhiWu;
    }

    public String getNiMianZhiWu() {
        return niMianZhiWu;
    }

    public void setNiMianZhiWu(String niMianZhiWu) {
        this.niMianZhiWu = niMianZhiWu;
    }

    public String getJiangChengQingKuang() {
        return jiangChengQingKuang;
    }

    public void setJiangChengQingKuang(String jiangChengQingKuang) {
        this.jiangChengQingKuang = jiangChengQingKuang;
    }

    public String getNianDuKaoHeJieGuo() {
        return nianDuKaoHeJieGuo;
    }

    public void setNianDuKaoHeJieGuo(String nianDuKaoHeJieGuo) {
        this.nianDuKaoHeJieGuo = nianDuKaoHeJieGuo;
    }

    public String getJianLi() {
        return jianLi;
    }

    public void setJianLi(String jianLi) {
        this.jianLi = jianLi;
    }

    public String getTouXiangUrl() {
        return touXiangUrl;
    }

    public void setTouXiangUrl(String touXiangUrl) {
        this.touXiangUrl = touXiangUrl;
    }

    public String getZhaoPian() {
        return zhaoPian;
    }

    public void setZhaoPian(String zhaoPian) {
        this.zhaoPian = zhaoPian;
    }

    public String getJiSuanNianLingShiJian() {
        return jiSuanNianLingShiJian;
    }

    public void setJiSuanNianLingShiJian(String jiSuanNianLingShiJian) {
        this.jiSuanNianLingShiJian = jiSuanNianLingShiJian;
    }

    public String getDaoLingNianYue() {
        return daoLingNianYue;
    }

    public void setDaoLingNianYue(String daoLingNianYue) {
        this.daoLingNianYue = daoLingNianYue;
    }

    public String getAgetimedesc() {
        return agetimedesc;
    }

    public void setAgetimedesc(String agetimedesc) {
        this.agetimedesc = agetimedesc;
    }

    public String getMinZu() {
        return minZu;
    }

    public void setMinZu(String minZu) {
        this.minZu = minZu;
    }

    public String getJiGuan() {
        return jiGuan;
    }

    public void setJiGuan(String jiGuan) {
        this.jiGuan = jiGuan;
    }

    public String getChuShengDi() {
        return chuShengDi;
    }

    public void setChuShengDi(String chuShengDi) {
        this.chuShengDi = chuShengDi;
    }

    public String getCanJiaGongZuoShiJian() {
        return canJiaGongZuoShiJian;
    }

    public void setCanJiaGongZuoShiJian(String canJiaGongZuoShiJian) {
        this.canJiaGongZuoShiJian = canJiaGongZuoShiJian;
    }

    public String getQuanRiZhiJiaoYu() {
        return quanRiZhiJiaoYu;
    }

    public void setQuanRiZhiJiaoYu(String quanRiZhiJiaoYu) {
        this.quanRiZhiJiaoYu = quanRiZhiJiaoYu;
    }

    public String getZaiZhiJiaoYu() {
        return zaiZhiJiaoYu;
    }

    public void setZaiZhiJiaoYu(String zaiZhiJiaoYu) {
        this.zaiZhiJiaoYu = zaiZhiJiaoYu;
    }

    public String getTianBiaoShiJian() {
        return tianBiaoShiJian;
    }

    public void setTianBiaoShiJian(String tianBiaoShiJian) {
        this.tianBiaoShiJian = tianBiaoShiJian;
    }

    public String getGongHao() {
        return gongHao;
    }

    public void setGongHao(String gongHao) {
        this.gongHao = gongHao;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public java.util.List<FamilyMember> getJiaTingChengYuan() {
        return jiaTingChengYuan;
    }

    public void setJiaTingChengYuan(java.util.List<FamilyMember> jiaTingChengYuan) {
        this.jiaTingChengYuan = jiaTingChengYuan;
    }

    public String getQuanRiZhiJiaoYu_XueLi() {
        return quanRiZhiJiaoYu_XueLi;
    }

    public void setQuanRiZhiJiaoYu_XueLi(String quanRiZhiJiaoYu_XueLi) {
        this.quanRiZhiJiaoYu_XueLi = quanRiZhiJiaoYu_XueLi;
    }

    public String getZaiZhiJiaoYu_XueLi() {
        return zaiZhiJiaoYu_XueLi;
    }

    public void setZaiZhiJiaoYu_XueLi(String zaiZhiJiaoYu_XueLi) {
        this.zaiZhiJiaoYu_XueLi = zaiZhiJiaoYu_XueLi;
    }
}
