/*
 * Result callback for MyNetworkRequest: a parsed object or an exception.
 */
package app.alvatia.mynetworking

interface MyInterface {
    fun onSuccess(obj: Any)
    fun onFailure(ex: Exception)
}
