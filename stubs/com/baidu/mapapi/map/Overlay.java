// Stand-in for the Baidu map SDK's overlay base class: something kept in a MapView's overlay list.
package com.baidu.mapapi.map;

public class Overlay {
}
