/*
 * Mutable print options. The defaults are one copy, sharing on, NORMAL density and all four image
 * flags off.
 */
package com.galmedex.tattooprint.ui.model;

public class PrintSettingsModel {
    private int printCount = 1;
    private boolean brighten = false;        //亮度
    private boolean mirror = false;  //鏡像
    private boolean shareTattoo = true;
    private boolean imageSketch = false; //素描, 線稿
    private boolean imageCropping = false;//裁切圖片
    /**
     * Neither constructor sets density, so it stays NORMAL until setDensity is called; toString
     * also leaves it out.
     */
    private PrintDensityEnum density = PrintDensityEnum.NORMAL;


    public int getPrintCount() {
        return printCount;
    }

    public boolean isBrighten() {
        return brighten;
    }

    public boolean isImageCropping() {
        return imageCropping;
    }

    public boolean isImageSketch() {
        return imageSketch;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isShareTattoo() {
        return shareTattoo;
    }

    public void setDensity(PrintDensityEnum density) {
        this.density = density;
    }

    public PrintDensityEnum getDensity() {
        return density;
    }

    public PrintSettingsModel(int printCount, boolean brighten, boolean mirror, boolean shareTattoo, boolean imageSketch, boolean imageCropping) {
        this.printCount = printCount;
        this.brighten = brighten;
        this.mirror = mirror;
        this.shareTattoo = shareTattoo;
        this.imageSketch = imageSketch;
        this.imageCropping = imageCropping;
    }

    public PrintSettingsModel() {
    }

    @Override
    public String toString() {
        return "PrintSettingsModel{" +
                "printCount=" + printCount +
                ", brighten=" + brighten +
                ", mirror=" + mirror +
                ", shareTattoo=" + shareTattoo +
                ", imageSketch=" + imageSketch +
                ", imageCropping=" + imageCropping +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrintSettingsModel that = (PrintSettingsModel) o;

        if (brighten != that.brighten) return false;
        if (mirror != that.mirror) return false;
        return imageSketch == that.imageSketch;
    }

    @Override
    public int hashCode() {
        // Folds the same three flags as equals in base 31. For example, brighten true, mirror
        // false and sketch true give 1, then 31, then 962.
        int result = (brighten ? 1 : 0);
        result = 31 * result + (mirror ? 1 : 0);
        result = 31 * result + (imageSketch ? 1 : 0);
        return result;
    }

}
