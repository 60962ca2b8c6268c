/*
 * Holds one shop of a shop-list reply; BillManager sends the first shop's id to Bill.
 */
package it.ixmetor.bill.consumersdk;

class Shop {
    private String name;
    private int id;
    private String address;
    private String city;
    private String province;
    private String zipCode;

    Shop(String name, int id, String address, String city, String province, String zipCode) {
        this.name = name;
        this.id = id;
        this.address = address;
        this.city = city;
        this.province = province;
        this.zipCode = zipCode;
    }

    int getId() {
        return id;
    }
}
