/*
 * Callback contract for a pie entry: one method for a click and one for a share, each given the
 * entry's position and its Pies data.
 */
package app.alvatia.others.utils

import app.alvatia.requestresponse.Pies

interface OnPieClicked {
    fun onPieClick(position: Int, pie: Pies)
    fun onPieShare(position: Int, pie: Pies)
}
