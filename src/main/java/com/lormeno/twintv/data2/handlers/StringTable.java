package com.lormeno.twintv.data2.handlers;

/**
 * Интерфейс таблицы строк.
 * 
 * @see StringTableReader
 */
public interface StringTable {
    /**
     * Возвращает строку из таблицы для заданной строки и колонки.
     * 
     * @param row
     *            строка.
     * @param column
     *            колонка.
     * 
     * @return строка из таблицы.
     */
    String getString(short row, int column);

    /**
     * Возвращает количество строк в таблице.
     * 
     * @return количество.
     */
    short getRowCount();
}
