package com.blueplustechnologies.core.service.api.v1;

import com.blueplustechnologies.core.model.City;

import java.util.Arrays;
import java.util.Collection;

/** Stand-in for the core library's city service: GET /cities of a country and a company. */
public class CityService extends ApiService {

    public Collection<City> getCitiesFromCountryAndCompany(int country, int company) {
        City[] cities = restTemplate.getForObject(url("/cities?country={country}&company={company}"),
                City[].class, country, company);
        return Arrays.asList(cities);
    }
}
