/*
 * Stateless request whose c() returns "category". It nests Bean, which describes one category.
 */
package com.galmedex.tattooprint.http.api;

import c.h.d.i.c_2;

public final class CategoryApi  implements c_2 {
    @Override
    public String c() {
        return "category";
    }




    /**
     * Mutable category holder with an Integer id, a name and nameEn. Each field starts null and is
     * changed only through its setter.
     */
    public static final class Bean {

        private Integer categoryId;
        private String name;
        private String nameEn;

        public void setCategoryId(Integer categoryId) {
            this.categoryId = categoryId;
        }

        public void setName(String name) {
            this.name = name;
        }


        public void setNameEn(String nameEn) {
            this.nameEn = nameEn;
        }

        public Integer getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public String getNameEn() {
            return nameEn;
        }
    }
}
